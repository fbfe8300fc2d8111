/*
 * Holds one optional callback and a done flag: process sets the flag to true and, only if a
 * listener was registered, reports it; init clears the flag without notifying anyone.
 */
package classutil;

/**
 * Listener notifié lorsque le traitement est terminé.
 */

public class CustomListener
{
    private Listener _listener;
    private boolean _boolean;

    public CustomListener()
    {
        _listener = null;
        _boolean = false;
    }

    public void registerListener(Listener listener)
    {
        _listener = listener;
    }

    public void process()
    {
        _boolean = true;
        if (_listener != null)
        {
            _listener.onStateChange(_boolean);
        }
    }

    public void init()
    {
        _boolean = false;
    }

    public interface Listener
    {
        public void onStateChange(boolean state);
    }
}
