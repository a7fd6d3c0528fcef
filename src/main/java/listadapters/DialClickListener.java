/*
 * Opens the dialer from a tap on a call-log row. It reaches RootActivity as the parent of the
 * fragment's activity, switches it to the dialer and fills the dial field there. A number equal to
 * "unknown" is replaced by the text the row shows as its name.
 */
package listadapters;

import android.view.View;

import com.elvalio.itelmobiledialer.calllog.CallLogFragment;

public final class DialClickListener implements View.OnClickListener
{
    public final MultiCursorAdapter owner;
    public final String number;
    public final CallLogHolder holder;

    public DialClickListener(MultiCursorAdapter owner, String number, CallLogHolder holder)
    {
        this.owner = owner;
        this.number = number;
        this.holder = holder;
    }

    @Override
    public void onClick(View v)
    {
        // This cast needs the adapter to have been built for a CallLogFragment, and bindView
        // creates this listener only in its type 0 branch.
        CallLogFragment fragment = (CallLogFragment) this.owner.owner;
        // The match ignores case, so "Unknown" also takes this path, and the dialer gets nameText,
        // which bindView set to the cached name or to the number itself.
        if (number.equalsIgnoreCase("unknown")) {
            String name = holder.nameText.getText().toString();
            com.elvalio.itelmobiledialer.dialer.RootActivity rootActivity =
                    (com.elvalio.itelmobiledialer.dialer.RootActivity)
                            fragment.getActivity().getParent();
            // The switch comes first; the number then goes to whatever activity RootActivity
            // reports as current.
            rootActivity.switchToDialer();
            ((com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI)
                    rootActivity.getCurrentActivity()).setDialNumber(name);
        } else {
            com.elvalio.itelmobiledialer.dialer.RootActivity rootActivity =
                    (com.elvalio.itelmobiledialer.dialer.RootActivity)
                            fragment.getActivity().getParent();
            rootActivity.switchToDialer();
            ((com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI)
                    rootActivity.getCurrentActivity()).setDialNumber(number);
        }
    }
}
