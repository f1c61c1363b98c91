/*
 * Handles the positive button of the permission rationale dialog: it dismisses the dialog, then
 * asks the system for the task's permission set under the task's request code.
 */
package sh.lilith.lilithforum.common;

import android.content.DialogInterface;

public class DialogConfirmListener implements DialogInterface.OnClickListener
{
	public final RationaleDialogTask task;

	public DialogConfirmListener(RationaleDialogTask task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		dialogInterface.dismiss();
		task.activity.requestPermissions(task.permissions.toArray(new String[0]), task.requestCode);
	}
}
