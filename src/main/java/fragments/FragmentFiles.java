/*
 * Shows the user's campaigns as a list split into pages sized to fit the screen, with a three-slot
 * pager, a search by campaign name, and a tap that opens a campaign in FragmentStep1. onCreateView
 * sizes the list, resets the paging state, wires the header, search and item clicks, and starts
 * TaskFiles. populate then parses the JSON campaign response, cuts it into pages and wires the
 * pager buttons, so paging works only after populate has run. All list and pager state lives in
 * static fields shared by the search handler, populate and the pager listeners. The search filters
 * the full list and rebuilds the pages with the same loop populate uses.
 */
package fragments;

import activities.HomeActivity;

import adapters.AdapterFile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import broadcast.NetworkChangeReceiver;

import classutil.DataFormater;
import classutil.File;
import classutil.Info;
import classutil.TemplateDialog;

import com.multiwizz.envoyersmspro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tasks.TaskFiles;

public class FragmentFiles extends Fragment {

    /**
     * Page size in rows, computed in onCreateView from the list height; both page-building loops
     * and manageMenu use it.
     */
    private static int _NB_ROWS_PER_PAGE_ ;
    /**
     * Kept statically so the click listeners and setCurrentButton can build adapters and load
     * resources.
     */
    public static Context _activityContext;
    /**
     * Every campaign parsed by populate; populate only appends to it and onCreateView is what
     * empties it; the search reads from it.
     */
    private static List<File> _lFile;
    /**
     * The page currently bound to the adapter, always one entry of _listsToDisplay or an empty
     * list.
     */
    private static List<File> _listToDisplay;
    /**
     * All pages in order; the arrow and slot buttons pick one with _initPos.
     */
    private static List<List<File>> _listsToDisplay;
    private static AdapterFile _adapter;
    private static ListView _listView;
    private static Button _btnPreviousPage, _btnNextPage;
    private static Button _selectPreviousPage,_selectCurrentPage,_selectNextPage;
    /**
     * Index in _listsToDisplay of the page shown.
     */
    private static int _initPos = 0;
    /**
     * Which of the three page-number slots (0, 1 or 2) is highlighted; the slot buttons use it to
     * count how many arrow clicks reach their slot.
     */
    private static int _posChecked_ = 0;

    /**
     * The rows being paged: a copy of _lFile after populate, or the matches after a search.
     */
    private static List<File> _tempFiles;

    /**
     * True while the first page sits in slot 0; _isExtremRight is true while the last page sits in
     * slot 2. manageBackGrounds keeps both.
     */
    private static boolean _isExtremLeft = true;
    private static boolean _isExtremRight = false;
    private static TextView _noRows;

    public static Fragment newInstance(Context context)
    {
        FragmentFiles f = new FragmentFiles();
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final ViewGroup root = (ViewGroup)inflater.inflate(R.layout.fragment_files, null);

        //on selectionne sur la barre de navigation le pictogramme
        HomeActivity._navList.setItemChecked(5,true);
        // Stored first because the listeners and setCurrentButton read it through the static
        // field.
        _activityContext = getActivity();
        Info.setIsInSteps(false);
        // Both set to 5, the same drawer index checked above.
        HomeActivity.oldPos = 5;
        HomeActivity.currentPos = 5;

        // The drawer adapter is refreshed only when the release string starts with 1, 2 or 3.
        if(Build.VERSION.RELEASE.startsWith("1") || Build.VERSION.RELEASE.startsWith("2") ||
                Build.VERSION.RELEASE.startsWith("3"))
            HomeActivity.adapter.notifyDataSetChanged();

        _noRows = (TextView)root.findViewById(R.id.noRowsF);
        _noRows.setVisibility(View.INVISIBLE);

        _listView = (ListView) root.findViewById(R.id.listFiles);

        DataFormater.setListViewHeightBasedOnChildren(_listView);

        _listView.setOnTouchListener(new ListView.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Stops the parent from taking the gesture so the list can scroll itself;
                // returning false leaves the event to the list.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int height = display.getHeight();

        ViewGroup.LayoutParams params;
        params = _listView.getLayoutParams();
        // The list gets the display height left after the search bar, header, three little views,
        // pager buttons and bottom margin; e.g. 1280 px minus 400 px leaves 880 px, and 96 px
        // cells give 880 / 96 = 9 rows per page, the remainder dropped by integer division.
        int deltaToRemove = (int) (getActivity().getResources().getDimension(R.dimen.searchbar_history_height) + Info.getHeaderHeight() +
                getActivity().getResources().getDimension(R.dimen.little_height_view)*3.f + getActivity().getResources().getDimension(R.dimen.pager_button_height)+
                getActivity().getResources().getDimension(R.dimen.margin_bottom_list_elem));
        params.height = height - deltaToRemove;

        // on calcule le nombre de lignes visible par page
        _NB_ROWS_PER_PAGE_ = params.height / (int) getActivity().getResources().getDimension(R.dimen.default_cell_height);

        _listView.setLayoutParams(params);

        // Emptied here because populate appends to it.
        _lFile = new ArrayList<>();
        // A new view starts on the first page with nothing found yet, whatever the last one left:
        // a search may run before populate.
        _tempFiles = new ArrayList<>();
        _listToDisplay = new ArrayList<>();
        _initPos = 0;
        _isExtremLeft = true;
        _isExtremRight = false;

        // Only the header title uses this font.
        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MYRIADPRO-REGULAR.OTF");

        TextView header = (TextView) root.findViewById(R.id.TitleHeaderFiles);

        header.setTypeface(font1);

        ImageButton btnBack = (ImageButton) root.findViewById(R.id.bBackF);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        ImageButton btnLaunchMenu = (ImageButton) root.findViewById(R.id.blaunchMenuF);

        btnLaunchMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                HomeActivity.openDrawer();
            }
        });

        // The id named Forward holds the previous-page arrow.
        _btnPreviousPage = (Button) root.findViewById(R.id.buttonForwardList);
        _btnNextPage = (Button) root.findViewById(R.id.buttonNextList);
        _selectPreviousPage = (Button) root.findViewById(R.id.textListPageFwd);
        _selectCurrentPage = (Button) root.findViewById(R.id.textListPageCurr);
        _selectNextPage = (Button) root.findViewById(R.id.textListPageNext);

        // The pager stays hidden until populate knows how many rows there are.
        setMenu(false, false, false, false, false);

        new TaskFiles(getActivity()).execute();

        /* gestion de la saisie dans la barre de recherche */
        final EditText textSearch = (EditText) root.findViewById(R.id.editTextSearchFiles);

        final ImageButton bSearch = (ImageButton) root.findViewById(R.id.blaunchSearchFiles);

        bSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no connection nothing is filtered and only the alert is shown.
                if (NetworkChangeReceiver.isConnected) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Earlier matches are dropped so each search starts from the full list.
                    _tempFiles.clear();
                    /* Si le texte entré et vide ...
                    * */
                    if (textSearch.getText().toString().length() == 0) {
                        // Empty text does not restore the list in place: the screen is replaced by
                        // a new instance of the fragment Info.getFragmentFiles() names.
                        FragmentTransaction tx = getActivity().getSupportFragmentManager().beginTransaction();
                        tx.replace(R.id.accueil, Fragment.instantiate(getActivity(), Info.getFragmentFiles()));
                        tx.commit();
                    } else {
                        // Walks the pager back to the first page so manageBackGrounds resets the
                        // labels and flags before the pages are replaced; since _isExtremLeft
                        // starts true, the loop does not run before populate has wired the arrows.
                        while (!_isExtremLeft)
                            _btnPreviousPage.performClick();

                        for (int i = 0; i < _lFile.size(); i++) {
                            // Case-insensitive substring match on the campaign name; matches keep
                            // the order of _lFile.
                            if (_lFile.get(i).getCampaignName().toLowerCase().contains(textSearch.getText().toString().toLowerCase())) {
                                _tempFiles.add(_lFile.get(i));
                            }
                        }
                        _listsToDisplay = new ArrayList<>();
                        // comparison between the number of search results and the size of a page
                        int pos = _NB_ROWS_PER_PAGE_ > _tempFiles.size()?_tempFiles.size():_NB_ROWS_PER_PAGE_;
                        // Each pass copies [i, pos) as a page, then pos advances by a full page or
                        // by what remains, so the last page takes the remainder; once pos stops
                        // moving, i equals pos and the loop ends. E.g. 5 rows and 12 matches give
                        // [0,5), [5,10), [10,12); no matches give pos 0 = i and no page.
                        for (int i = 0; pos <= _tempFiles.size() && i != pos; pos += (pos + _NB_ROWS_PER_PAGE_ >= _tempFiles.size() ? _tempFiles.size() - pos : _NB_ROWS_PER_PAGE_)) {
                            // Copied because subList is a view of _tempFiles, which the next
                            // search clears.
                            _listsToDisplay.add(new ArrayList<>(_tempFiles.subList(i, pos)));
                            i = pos;
                        }
                        _listToDisplay.clear();
                        // With no page, the cleared list is bound, so the list shows empty under
                        // the no-rows label.
                        if (_listsToDisplay.size() != 0) {
                            _listToDisplay = new ArrayList<>(_listsToDisplay.get(0));
                            _noRows.setVisibility(View.GONE);
                        }
                        else
                            _noRows.setVisibility(View.VISIBLE);

                        _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
                        _listView.setAdapter(_adapter);
                        _adapter.notifyDataSetChanged();

                        // Highlights slot 0 to match _initPos 0, the first page bound above.
                        setCurrentButton(0);
                        manageMenu(_tempFiles.size());
                        _initPos = 0;
                    }
                }
                else
                    TemplateDialog.showAlertConnectionLost(getActivity());

            }
        });
        textSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Any editor action, such as the keyboard's search or Enter, runs the same search
                // as the button; returning false leaves the default handling in place.
                bSearch.performClick();
                return false;
            }
        });

        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(NetworkChangeReceiver.isConnected) {
                    HomeActivity._stateAppelFragmentStep1 = 1;
                    // The position is inside the current page, because the adapter holds only that
                    // page.
                    File f = (File) _listView.getItemAtPosition(position);

                    Bundle args = new Bundle();

                    // FragmentStep1 receives the campaign through these two keys.
                    args.putString("campaign_id", f.getCampaignId());
                    args.putString("campaign_name", f.getCampaignName());

                    FragmentMessageFile fmf = new FragmentMessageFile();
                    FragmentStep1 fm = new FragmentStep1();
                    fm.setArguments(args);
                    // Both containers change in one transaction on the back stack, so Back
                    // restores the list and its navbar together.
                    FragmentTransaction fT = getFragmentManager().beginTransaction();
                    fT.replace(R.id.accueil, fm);
                    fT.replace(R.id.navbar, fmf);
                    fT.addToBackStack("FragmentFiles");
                    fT.commit();
                }
                else
                    TemplateDialog.showAlertConnectionLost(getActivity());
            }
        });
        return root;
    }

    public void goBack()
    {
        // Delegates to the activity's back handling, which also pops the back stack.
        getActivity().onBackPressed();
    }

    public void setMenu(boolean state0,boolean state1,boolean state2,boolean state3,boolean state4)
    {
        // Flags map in order to previous arrow, first slot, middle slot, third slot, next arrow;
        // GONE means a hidden button takes no space.
        _btnPreviousPage.setVisibility(state0? View.VISIBLE: View.GONE);
        _selectPreviousPage.setVisibility(state1? View.VISIBLE: View.GONE);
        _selectCurrentPage.setVisibility(state2?View.VISIBLE: View.GONE);
        _selectNextPage.setVisibility(state3? View.VISIBLE: View.GONE);
        _btnNextPage.setVisibility(state4?View.VISIBLE: View.GONE);

    }

    @SuppressLint("NewApi")
    public void setCurrentButton(int pos)
    {
        // Recorded for any value, but only 0, 1 and 2 change the highlight: the chosen slot gets
        // the selected background and white text, the others black text.
        _posChecked_ = pos;
        switch(pos)
        {
            case 0:
                _selectPreviousPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
                _selectCurrentPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectNextPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
                _selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                _selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                break;
            case 1:
                _selectPreviousPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectCurrentPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
                _selectNextPage.setBackgroundDrawable( _activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                _selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
                _selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                break;
            case 2:
                _selectPreviousPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectCurrentPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2unselected));
                _selectNextPage.setBackgroundDrawable(_activityContext.getResources().getDrawable(R.drawable.stepbar2selected));
                _selectPreviousPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                _selectCurrentPage.setTextColor(_activityContext.getResources().getColor(R.color.black));
                _selectNextPage.setTextColor(_activityContext.getResources().getColor(R.color.white));
                break;
            default:
                break;
        }
    }

    /**
     * @param size the number of campaigns to paginate
     * the function manages the pageable navigation bar depending on
     * the size of the paginable list of campaigns
     */
    public void manageMenu(int size)
    {
        // size <= max campaign in one page
        if(size <= _NB_ROWS_PER_PAGE_)
        {
            // One page or none: the whole pager is hidden.
            setMenu(false, false, false, false, false);
        }
        else if(size > _NB_ROWS_PER_PAGE_ && size <= _NB_ROWS_PER_PAGE_*2)
        {
            // Two pages: the third slot is hidden. E.g. 9 rows per page and 15 campaigns give
            // pages of 9 and 6.
            setMenu(true,true,true,false,true);
        }
        else if(size > _NB_ROWS_PER_PAGE_*2)
        {
            // Three pages or more: all five buttons show, and pages past the third are reached by
            // shifting the slot labels.
            setMenu(true,true,true,true,true);
        }
    }

    // manage the click events of the pagination buttons
    @SuppressLint("NewApi")
    private void managePages()
    {
        // Listeners are attached only here, from populate, so before that the pager buttons do
        // nothing.
        _btnPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Previous never goes below page 0; at page 0 the same page is simply redrawn.
                if (_initPos - 1 <= _listsToDisplay.size() - 1 && _initPos - 1 >= 0) {
                    _initPos--;
                }
                // Redraws by building a fresh adapter over the chosen page, even when the index
                // did not move.
                _listToDisplay = _listsToDisplay.get(_initPos);
                _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
                _listView.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();
                // Mode 0 moves the highlight or the labels one page to the left.
                manageBackGrounds(0);
            }
        });

        _btnNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // At the last page the index stays put and the same page is redrawn.
                if (_initPos + 1 <= _listsToDisplay.size() - 1)
                    _initPos++;
                _listToDisplay = _listsToDisplay.get(_initPos);
                _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
                _listView.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();

                // Mode 1 moves the highlight or the labels one page to the right.
                manageBackGrounds(1);
            }
        });

        /*
            page selection buttons
         */

        _selectPreviousPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slot buttons turn the gap between the highlighted slot and their own into
                // arrow clicks so manageBackGrounds updates the labels; e.g. slot 2 highlighted
                // and slot 0 tapped gives two previous clicks.
                if (_posChecked_ == 1)
                    _btnPreviousPage.performClick();
                else if (_posChecked_ == 2) {
                    _btnPreviousPage.performClick();
                    _btnPreviousPage.performClick();
                }
                // The arrow clicks already drew the page; this draws the page at _initPos again.
                _listToDisplay = _listsToDisplay.get(_initPos);
                _adapter = new AdapterFile(_activityContext,R.layout.template_one_file, _listToDisplay);
                _listView.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();
            }
        });

        _selectCurrentPage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Slot 0 highlighted means one step right reaches the middle; slot 2 means one
                // step left.
                if (_posChecked_ == 0)
                    _btnNextPage.performClick();
                else if (_posChecked_ == 2)
                    _btnPreviousPage.performClick();

                _listToDisplay = _listsToDisplay.get(_initPos);
                _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
                _listView.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();
            }
        });

        _selectNextPage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From slot 0 the third slot is two pages ahead.
                if(_posChecked_ == 0)
                {
                    _btnNextPage.performClick();
                    _btnNextPage.performClick();
                }
                else if(_posChecked_ == 1)
                    _btnNextPage.performClick();

                _listToDisplay = _listsToDisplay.get(_initPos);
                _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
                _listView.setAdapter(_adapter);
                _adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * *
     * @param mode if(mode == 1): it's the scrolling mode that comes at the right
     * if(mode == 0) : it's the scrolling mode that comes at the left
     * */
    private void manageBackGrounds(int mode)
    {
        // The middle label is read back as a number, so it must hold digits.
        int nbC = Integer.valueOf(_selectCurrentPage.getText().toString());
        if(mode == 1)
        {
            // Traced with 5 pages and labels 1,2,3: the first Next sees middle 2 with the left
            // flag set and only moves the highlight to the middle.
            if((nbC - 1) == 1 && _isExtremLeft == true)
            {
                setCurrentButton(1);
                _isExtremLeft = false;
                _posChecked_ = 1;
            }
            else if(_listsToDisplay.size() > (nbC+1))
            {
                // While a page exists past the one after the middle, the labels slide right and
                // the highlight stays in the middle; e.g. middle 2 becomes labels 2,3,4, then
                // middle 3 becomes 3,4,5.
                _selectPreviousPage.setText(String.valueOf(nbC));
                _selectCurrentPage.setText(String.valueOf(nbC+1));
                _selectNextPage.setText(String.valueOf(nbC+2));
            }
            else if(_listsToDisplay.size() == (nbC+1))
            {
                // When the middle label is the last page but one, the highlight moves to slot 2
                // and the right flag is set; e.g. middle 4 of 5 pages.
                setCurrentButton(2);
                _posChecked_ = 2;
                _isExtremRight = true;
            }
        }
        else if(mode == 0)
        {
            // Coming back from the last page, only the highlight moves from slot 2 to the middle.
            if((_listsToDisplay.size() == (nbC + 1) ) && _isExtremRight == true)
            {
                setCurrentButton(1);
                _posChecked_ = 1;
                _isExtremRight = false;
            }
            else if((nbC-1) > 1)
            {
                // While the middle label is above 2, the labels slide left; e.g. 3,4,5 becomes
                // 2,3,4.
                _selectPreviousPage.setText(String.valueOf(nbC-2));
                _selectCurrentPage.setText(String.valueOf(nbC-1));
                _selectNextPage.setText(String.valueOf(nbC));
            }
            else if((nbC-1) == 1)
            {
                // Middle label 2 means page index 0 is reached, so slot 0 is highlighted and the
                // left flag set.
                setCurrentButton(0);
                _posChecked_ = 0;
                _isExtremLeft = true;
            }
        }
    }

    public void populate(final String dataJSON)
    {
        // on peuple la liste de campagnes à partir
        // du document .i.e dataJSON
        try{
            // Rows are added only when status is "success"; any other status leaves _lFile empty
            // and the no-rows label shown.
            JSONObject obj = new JSONObject(dataJSON);
            if (obj.getString("status").equals("success")) {
                JSONArray array = new JSONArray(obj.getString("campaigns"));
                for (int i = 0; i < array.length(); i++) {
                    // Each campaign needs all four string keys; a missing key throws, ending the
                    // loop with earlier campaigns kept.
                    _lFile.add(new File(array.getJSONObject(i).getString("campaign_id"), array.getJSONObject(i).getString("campaign_name"), array.getJSONObject(i).getString("campaign_recipient_number"),
                            array.getJSONObject(i).getString("campaign_date")));
                }
            }
        }catch(JSONException e)
        {
            // Errors are printed and swallowed; paging continues with whatever _lFile holds.
            e.printStackTrace();
        }
        catch(NullPointerException e)
        {
            e.printStackTrace();
        }

        // Copied so the pages are cut from the same field the search fills.
        _tempFiles = new ArrayList<>(_lFile);
        _listsToDisplay = new ArrayList<>();
        _listToDisplay = new ArrayList<>();

        // comparison between the size of the web response and the limited limit in page
        int pos = _NB_ROWS_PER_PAGE_ > _tempFiles.size()?_tempFiles.size():_NB_ROWS_PER_PAGE_;
        // The same page loop as the search; see the worked example there.
        for(int i = 0; pos <= _tempFiles.size() && i != pos; pos += (pos + _NB_ROWS_PER_PAGE_ >= _tempFiles.size()? _tempFiles.size()-pos:_NB_ROWS_PER_PAGE_ ) ) {
            _listsToDisplay.add(new ArrayList<>(_tempFiles.subList(i,pos)));
            i = pos;
        }

        if(_listsToDisplay.size() != 0) {
            // Here the first page is bound directly, not copied.
            _listToDisplay = _listsToDisplay.get(0);
            _noRows.setVisibility(View.GONE);
        }
        else
            _noRows.setVisibility(View.VISIBLE);

        // Order: highlight slot 0, size the pager, attach the pager listeners, then bind the first
        // page.
        setCurrentButton(0);
        manageMenu(_tempFiles.size());
        managePages();

        _adapter = new AdapterFile(_activityContext, R.layout.template_one_file, _listToDisplay);
        _listView.setAdapter(_adapter);
        _adapter.notifyDataSetChanged();
    }
}
