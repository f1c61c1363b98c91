/*
 * Posted to the main looper by PermissionRequest2; depending on the rationale flag, it either
 * shows a permission rationale dialog or requests the permissions at once.
 */
package sh.lilith.lilithforum.common;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import java.util.Set;

import sh.lilith.lilithforum.R;

public class RationaleDialogTask implements Runnable
{
	public final Activity activity;
	public final Set<String> permissions;
	public final String message;
	public final int requestCode;
	public final boolean rationale;
	public final IPermissionCheck.PermissionRequest2 request;

	public RationaleDialogTask(IPermissionCheck.PermissionRequest2 request, boolean rationale, Activity activity, String message, Set<String> permissions, int requestCode)
	{
		this.request = request;
		this.rationale = rationale;
		this.activity = activity;
		this.message = message;
		this.permissions = permissions;
		this.requestCode = requestCode;
	}

	@Override
	public void run()
	{
		if (this.rationale)
		{
			// The dialog closes only through its buttons: OK requests the set through
			// DialogConfirmListener, and Cancel only dismisses the dialog.
			AlertDialog dlg = new AlertDialog.Builder(activity).setCancelable(false).setMessage(message).setPositiveButton(R.string.lilithchat_sdk_ok, new DialogConfirmListener(this)).setNegativeButton(R.string.lilithchat_sdk_cancel, new DialogCancelListener(this)).create();
			dlg.setCanceledOnTouchOutside(false);
			dlg.show();
		}
		else
		{
			// With no dialog, the whole set is requested right away under requestCode.
			activity.requestPermissions(permissions.toArray(new String[0]), requestCode);
		}
	}
}
