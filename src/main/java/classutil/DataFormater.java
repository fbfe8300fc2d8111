package classutil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.multiwizz.envoyersmspro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Classe utilitaire.
 * Permet de formater les dates, les chaînes de caractères et la taille des listview.
 */

public class DataFormater
{
    /**
     * Permet de formatter la date.
     * @param date
     * La date au format 2015-12-03
     * @param c
     * Le context permet de récupérer les noms des mois dans la bonne langue
     * @return
     */
    public static String getFormatedDate(String date, Context c)
    {
        // The month names are read from resources on every call, so they follow the current locale
        // of the given context.
        Map<String, String> mMonths = new HashMap<String, String>();

        mMonths.put("01", c.getResources().getString(R.string.const_january));
        mMonths.put("02", c.getResources().getString(R.string.const_february));
        mMonths.put("03", c.getResources().getString(R.string.const_march));
        mMonths.put("04", c.getResources().getString(R.string.const_april));
        mMonths.put("05", c.getResources().getString(R.string.const_may));
        mMonths.put("06", c.getResources().getString(R.string.const_june));
        mMonths.put("07", c.getResources().getString(R.string.const_july));
        mMonths.put("08", c.getResources().getString(R.string.const_august));
        mMonths.put("09", c.getResources().getString(R.string.const_september));
        mMonths.put("10", c.getResources().getString(R.string.const_october));
        mMonths.put("11", c.getResources().getString(R.string.const_november));
        mMonths.put("12", c.getResources().getString(R.string.const_december));

        // The input must be at least eight characters in the form yyyy-MM-dd; for example
        // "2015-12-03" gives year "2015", month key "12" and day "03".
        String year     = date.substring(0, 4);
        // An unknown month key returns null from the map, which then appears as the text "null" in
        // the result.
        String month    = mMonths.get(date.substring(5, 7));
        // The day is not stripped of a leading zero, so "03" stays "03".
        String day      = date.substring(8, date.length());

        return day + " " + month + " " + year;
    }

    /**
     * Permet de remplacer les caractères spéciaux par un caractère alphabétique classique
     * @param str
     * La chaine de caractère à formater
     * @return
     */
    public static String formateString(String str)
    {
        int c;
        // The loop reads its bound from strTmp, so a replacement that lengthens the string is
        // taken into account on the next iterations.
        String strTmp = str;

        for (int i = 0; i < strTmp.length(); i++)
        {
            c = strTmp.charAt(i);
            switch (c)
            {
                case 200:
                    strTmp = replaceCharAt(strTmp, i, 'E');
                    break;
                case 203:
                    strTmp = replaceCharAt(strTmp, i, 'E');
                    break;
                case 202:
                    strTmp = replaceCharAt(strTmp, i, 'E');
                    break;
                case 192:
                    strTmp = replaceCharAt(strTmp, i, 'A');
                    break;
                case 193:
                    strTmp = replaceCharAt(strTmp, i, 'A');
                    break;
                case 194:
                    strTmp = replaceCharAt(strTmp, i, 'A');
                    break;
                case 195:
                    strTmp = replaceCharAt(strTmp, i, 'A');
                    break;
                case 204:
                    strTmp = replaceCharAt(strTmp, i, 'I');
                    break;
                case 205:
                    strTmp = replaceCharAt(strTmp, i, 'I');
                    break;
                case 206:
                    strTmp = replaceCharAt(strTmp, i, 'I');
                    break;
                case 207:
                    strTmp = replaceCharAt(strTmp, i, 'I');
                    break;
                case 210:
                    strTmp = replaceCharAt(strTmp, i, 'O');
                    break;
                case 211:
                    strTmp = replaceCharAt(strTmp, i, 'O');
                    break;
                case 212:
                    strTmp = replaceCharAt(strTmp, i, 'O');
                    break;
                case 213:
                    strTmp = replaceCharAt(strTmp, i, 'O');
                    break;
                case 217:
                    strTmp = replaceCharAt(strTmp, i, 'U');
                    break;
                case 218:
                    strTmp = replaceCharAt(strTmp, i, 'U');
                    break;
                case 219:
                    strTmp = replaceCharAt(strTmp, i, 'U');
                    break;
                case 234:
                    strTmp = replaceCharAt(strTmp, i, 'e');
                    break;
                case 235:
                    strTmp = replaceCharAt(strTmp, i, 'e');
                    break;
                case 225:
                    strTmp = replaceCharAt(strTmp, i, 'a');
                    break;
                case 226:
                    strTmp = replaceCharAt(strTmp, i, 'a');
                    break;
                case 227:
                    strTmp = replaceCharAt(strTmp, i, 'a');
                    break;
                case 237:
                    strTmp = replaceCharAt(strTmp, i, 'i');
                    break;
                case 238:
                    strTmp = replaceCharAt(strTmp, i, 'i');
                    break;
                case 239:
                    strTmp = replaceCharAt(strTmp, i, 'i');
                    break;
                case 243:
                    strTmp = replaceCharAt(strTmp, i, 'o');
                    break;
                case 244:
                    strTmp = replaceCharAt(strTmp, i, 'o');
                    break;
                case 245:
                    strTmp = replaceCharAt(strTmp, i, 'o');
                    break;
                case 246:
                    strTmp = replaceCharAt(strTmp, i, 'o');
                    break;
                // This replacement turns one character into two; i then points at the inserted
                // 'o', which matches no case, and the loop moves on to 'e'.
                case 339:       // oe
                    strTmp = strTmp.substring(0, i) +
                            "oe" +
                            strTmp.substring(i + 1, strTmp.length());
                    break;
                case 253:       // ý
                    strTmp= replaceCharAt(strTmp, i, 'y');
                    break;
                case 255:       // ÿ
                    strTmp= replaceCharAt(strTmp, i, 'y');
                    break;
                // One character becomes three dots, so the string grows by two and the loop
                // continues over the inserted dots, which match no case.
                case 8230:       // 3 petits points
                    strTmp = strTmp.substring(0, i) + "..." +
                            strTmp.substring(i + 1, strTmp.length());
                    break;
                case 160:       // espace insécable
                    strTmp = replaceCharAt(strTmp, i, ' ');
                    break;
                case 8211:        // autre tiret long
                    strTmp = replaceCharAt(strTmp, i, '-');
                    break;
                case 174:       // remplacé par une double apostrophe
                    strTmp = replaceCharAt(strTmp, i, '"');
                    break;
                case 175:       // remplacé par une double apostrophe
                    strTmp = replaceCharAt(strTmp, i, '"');
                    break;
                case 8217:       // apostrophe simple
                    strTmp = replaceCharAt(strTmp, i, '\'');
                    break;
            }
        }

        return strTmp;
    }

    /**
     * Permet de remplacer les RC par des espaces
     * @param text
     * La chaine de caractère à formater
     * @return
     */
    public static String replaceRCBySPaces(String text)
    {
        // The text must contain "Message :", otherwise indexOf returns -1 and substring throws.
        // Only the part from that marker onward has its line feeds turned into spaces.
        String strTmp = text.substring(0, text.indexOf("Message :"))
                + text.substring(text.indexOf("Message :"), text.length())
                .replaceAll("\n", " ");
        return strTmp;
    }

    /**
     * Permet de savoir si la chaine contient un des caractères elligibles à la substitution
     * @param str
     * La chaine de caractère à parcourir
     * @return
     */
    public static boolean containsCharsToReplace(String str)
    {
        // This list must be kept in step with the cases of formateString; a value added there but
        // not here is never reported.
        for (int i = 0; i < str.length(); i++)
        {
            int c = str.charAt(i);
            if (c == 200 || c == 203 || c == 202 ||
                    c == 192 || c == 193 || c == 194 || c == 195 ||
                    c == 204 || c == 205 || c == 206 || c == 207 ||
                    c == 210 || c == 211 || c == 212 || c == 213 ||
                    c == 217 || c == 218 || c == 219 ||
                    c == 234 || c == 235 ||
                    c == 225 || c == 226 || c == 227 ||
                    c == 237 || c == 238 || c == 239 ||
                    c == 243 || c == 244 || c == 245 || c == 246 ||
                    c == 339 || 	// oe
                    c == 253 || c == 255 ||
                    c == 174 || c == 175 ||
                    c == 8230 ||  // 3 petits points
                    c == 160 || c == 8211 || c == 8217 )
            {
                return true;
            }
        }
        return false;
    }

    public static String replaceCharAt(String s, int pos, char c)
    {
        // pos must lie within the string; the character at pos is dropped and c put in its place.
        return s.substring(0, pos) + c + s.substring(pos+1);
    }

    /**
     * Converti une liste de String en tableau de String
     * @param lStr
     * La liste de String à convertir
     * @return
     * Le tableau de String
     */
    public static String[] getTabFromList(List<String> lStr)
    {
        // The array has exactly the list's size; a null list throws.
        String[] tabStr = new String[lStr.size()];
        for(int i = 0; i < lStr.size(); i++)
        {
            tabStr[i] = lStr.get(i);
        }

        return tabStr;
    }

    /**
     * Converti un tableau de String en liste de String
     * @param tabStr
     * Le tableau de String à convertir
     * @return
     * La liste de String
     */
    public static List<String> getListFromTab(String[] tabStr)
    {
        List<String> lStr = new ArrayList<String>();
        for(int i = 0; i < tabStr.length; i++)
        {
            // Each element is copied into a new String, so a null element in the array throws.
            lStr.add(new String(tabStr[i]));
        }

        return lStr;
    }

    /**
     * Modifie la taille d'une listView pour que le ScrollView contenant fasse varier la taille en
     * fonction du nombre d'éléments affichés
     * @param listView
     * La listView contenu dans le ScrollView
     */
    public static void setListViewHeightBasedOnChildren(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();

        if (adapter == null)
        {
            return;
        }

        int totalHeight         = 0;
        // Rows are measured at most as wide as the list view, so long texts wrap as they will on
        // screen. The width is 0 before the first layout pass.
        int desiredWidth        = View.MeasureSpec.makeMeasureSpec
                (listView.getWidth(), View.MeasureSpec.AT_MOST);
        View view               = null;

        for (int i = 0; i < adapter.getCount(); i++)
        {
            // The previous row view is passed back as the recycled view, so a single view may be
            // reused for every row.
            view = adapter.getView(i, view, listView);
            if (i == 0)
            {
                // Only the first row gets layout params; later rows reuse that view when the
                // adapter recycles it.
                view.setLayoutParams (new ViewGroup.LayoutParams(desiredWidth,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit between rows, hence count minus one; for example 4 rows of 50 with a
        // divider of 2 give 206. With no rows the height is 0.
        params.height = totalHeight + (listView.getDividerHeight() *
                Math.max(adapter.getCount() - 1, 0));
        listView.setLayoutParams (params);
        listView.requestLayout();
    }

    /**
     * Supprime les séquences \r éventuelles du message
     * @param str
     * Le msg
     * @return
     * Le msg formaté
     */
    public static String delCarriageReturn(String str)
    {
        String mString = "";
        // Set right after a backslash so that a following 'r' removes the pair.
        boolean firstChar = false;
        for(int i = 0; i < str.length(); i++)
        {
            int myChar = str.charAt(i);
            String charToStr = str.charAt(i) + "";
            // 92 is the backslash and 114 is 'r', so the two-character escape text "\r" is
            // removed, not the real carriage return.
            if(myChar == 92)
            {
                mString += charToStr;
                firstChar = true;
            }
            else
            {
                if(myChar == 114 && firstChar)
                {
                    // Drops the backslash already appended; the 'r' itself is not added.
                    mString = mString.substring(0, mString.length() - 1);
                    firstChar = false;
                }
                else
                {
                    mString += charToStr;
                    firstChar = false;
                }
            }
        }

        return mString;
    }
}
