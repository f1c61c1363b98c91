/*
 * Handles the negative button of the permission rationale dialog by only dismissing it, so no
 * permission request and no result callback come from this button.
 */
package sh.lilith.lilithforum.common;

import android.content.DialogInterface;

public class DialogCancelListener implements DialogInterface.OnClickListener
{
	public final RationaleDialogTask task;

	public DialogCancelListener(RationaleDialogTask task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		dialogInterface.dismiss();
	}
}
