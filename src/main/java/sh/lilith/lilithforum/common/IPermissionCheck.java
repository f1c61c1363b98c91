/*
 * Wraps Android runtime permission requests for a host that implements this interface.
 * PermissionRequest2 sorts the requested permissions and then shows a rationale dialog through
 * RationaleDialogTask, asks the system directly, or reports every permission as granted; the owner
 * gets results through onRequestPermissionsResult on the main thread. System replies and activity
 * results reach it as MessagePump messages once register has been called, and only messages for
 * the owner's own activity are used. The request code and permissions stored by
 * requestPermissionsWithRationale are reused by the later settings result.
 */
package sh.lilith.lilithforum.common;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import sh.lilith.lilithforum.ForumMessage;
import sh.lilith.lilithforum.MessagePump;
import sh.lilith.lilithforum.common.msgq.MsgCallback;

public interface IPermissionCheck
{
	/**
	 * Used to filter incoming messages and for every permission call; on M and later a null here
	 * makes requestPermissionsWithRationale return false.
	 */
	Activity getOwnerActivity();

	/**
	 * 确保宿主类一定要实现这个函数
	 */
	String onShowRationalDialog(int requestCode, String[] permissions);

	/**
	 * allPermanent is the "all permanent" flag on a system reply, true when results are synthesized
	 * as granted, and false after returning from settings. realRequest is true only for system
	 * replies.
	 */
	void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean allPermanent, boolean realRequest);

	/**
	 * Holds one request at a time: each new call overwrites requestCode and permissions, so a
	 * later settings result reports on the most recent request.
	 */
	class PermissionRequest2 implements MsgCallback
	{
		public String[] permissions;
		/**
		 * True only after the rationale path was taken; a direct system request or an immediate
		 * grant sets it to false, and the dialog buttons do not change it.
		 */
		public boolean pending;
		public IPermissionCheck owner;
		public int requestCode;
		/**
		 * Stays -1 until openAppSettings is called; onActivityResult ignores results with any
		 * other code.
		 */
		public int settingsRequestCode;

		public PermissionRequest2(IPermissionCheck owner)
		{
			this.owner = owner;
			this.pending = false;
			settingsRequestCode = -1;
			permissions = null;
		}

		public static IPermissionCheck getOwner(PermissionRequest2 request)
		{
			return request.owner;
		}

		public void unregister()
		{
			// Removes every registration of this object from the pump.
			MessagePump.getInstance().unregisterAll(this);
		}

		public void register()
		{
			// Both message types go to onReceiveMessage, and nothing arrives before this is
			// called.
			MessagePump.getInstance().register(ForumMessage.MessageType.REQUEST_PERMISSION_CALLBACK, this);
			MessagePump.getInstance().register(ForumMessage.MessageType.ACTIVITY_RESULT_CALLBACK, this);
		}

		@Override
		public void onReceiveMessage(final ForumMessage message)
		{
			// Compared by reference, so messages from any other activity instance are dropped.
			if (message.activity != owner.getOwnerActivity())
			{
				return;
			}

			if (ForumMessage.MessageType.REQUEST_PERMISSION_CALLBACK == message.type)
			{
				// data is an Object[] holding requestCode, permissions and grantResults in that
				// order; any other layout fails the casts.
				Object[] params = (Object[]) message.data;
				final int requestCode = (int) params[0];
				final String[] permissions = (String[]) params[1];
				final int[] grantResults = (int[]) params[2];
				// The flag ends true as soon as any permission has no rationale to show, and false
				// only if every one has one. For example, with rationale for the first permission
				// and none for the second, the loop sets false, then true, and breaks. It stays
				// true below M and for an empty array.
				boolean testAllPermanent = true;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
				{
					Activity activity = getOwner(PermissionRequest2.this).getOwnerActivity();
					for (int i = 0; i < permissions.length; ++i)
					{
						boolean enabled = activity.shouldShowRequestPermissionRationale(permissions[i]);
						if (!enabled)
						{
							testAllPermanent = true;
							break;
						}
						testAllPermanent = false;
					}
				}
				final boolean fAllPermanent = testAllPermanent;
				final PermissionRequest2 passedThis = PermissionRequest2.this;

				// The post puts the owner callback on the UI thread, whatever thread delivered the
				// message; realRequest is true only on this path.
				Handler handler = new Handler(Looper.getMainLooper()); // Use main looper
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						getOwner(passedThis).onRequestPermissionsResult(requestCode, permissions, grantResults, fAllPermanent, true);
					}
				});
			}
			else if (ForumMessage.MessageType.ACTIVITY_RESULT_CALLBACK == message.type)
			{
				// data is an Object[] holding the request code, the result code and the Intent; it
				// is handled on the main thread through dispatchActivityResult.
				Object[] params = (Object[]) message.data;
				final int activityRequestCode = (int) params[0];
				final int resultCode = (int) params[1];
				final Intent data = (Intent) params[2];

				Handler handler = new Handler(Looper.getMainLooper()); // Use main looper
				final PermissionRequest2 passedThis = PermissionRequest2.this;
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						dispatchActivityResult(passedThis, activityRequestCode, resultCode, data);
					}
				});
			}
		}

		public static void dispatchActivityResult(PermissionRequest2 self, int requestCode, int resultCode, Intent data)
		{
			self.onActivityResult(requestCode, resultCode, data);
		}

		public boolean isPending()
		{
			return pending;
		}

		/**
		 * Same as requestPermissionsWithRationale with the rationale dialog enabled.
		 */
		public boolean requestPermissions(final int requestCode, final String[] permissions)
		{
			return requestPermissionsWithRationale(requestCode, permissions, true);
		}

		/**
		 * Returns false for a null or empty array, or on M and later for a null owner activity,
		 * and true otherwise; the outcome comes later on the main thread or with the system reply.
		 */
		public boolean requestPermissionsWithRationale(final int requestCode, final String[] permissions, final boolean showRationale)
		{
			// Stored before the checks, so a null or empty request also replaces what a later
			// settings result would report.
			this.requestCode = requestCode;
			this.permissions = permissions;
			if (null == permissions || 0 == permissions.length)
			{
				return false;
			}
			// Below M, permissions are granted at install, so every entry is reported as granted,
			// with allPermanent true and realRequest false.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < permissions.length; ++i)
				{
					grantResults[i] = PackageManager.PERMISSION_GRANTED;
				}
				Handler handler = new Handler(Looper.getMainLooper());
				handler.post(new Runnable()
				{
					@Override
					public void run()
					{
						getOwner(PermissionRequest2.this).onRequestPermissionsResult(requestCode, permissions, grantResults, true, false);
					}
				});
				return true;
			}
			else
			{
				final Activity activity = getOwner(PermissionRequest2.this).getOwnerActivity();
				if (null == activity)
				{
					return false;
				}

				Set<String> nativePermissions = new HashSet<>();
				Set<String> customRequiredPermissions = new HashSet<>();

				// Empty names and granted permissions are skipped. Each denied one is sorted by
				// shouldShowRequestPermissionRationale: true puts it in nativePermissions and
				// false puts it in customRequiredPermissions. The sets drop duplicates.
				for (String permission : permissions)
				{
					if (TextUtils.isEmpty(permission))
					{
						continue;
					}

					int hasPermission = activity.checkSelfPermission(permission);
					if (hasPermission == PackageManager.PERMISSION_DENIED)
					{
						if (activity.shouldShowRequestPermissionRationale(permission))
						{
							nativePermissions.add(permission);
						}
						else
						{
							customRequiredPermissions.add(permission);
						}
					}
				}

				// 先向用户说明
				if (!customRequiredPermissions.isEmpty())
				{
					// When customRequiredPermissions is not empty, only that set goes to the
					// dialog task, and nativePermissions are not requested in this call.
					// onShowRationalDialog runs now, on the calling thread, to build the dialog
					// message.
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new RationaleDialogTask(PermissionRequest2.this, showRationale, activity, getOwner(PermissionRequest2.this).onShowRationalDialog(requestCode, customRequiredPermissions.toArray(new String[0])), customRequiredPermissions, requestCode));

					// Marks that the outcome now waits on the user's answer in the dialog.
					pending = true;
				}
				else
				{
					pending = false;
					if (!nativePermissions.isEmpty())
					{
						// Only the denied permissions are requested, under the caller's
						// requestCode.
						activity.requestPermissions(nativePermissions.toArray(new String[0]), requestCode);
					}
					else
					{
						// Nothing is denied, so the full original array is reported as granted,
						// including any empty names that were skipped above.
						int[] grantResults = new int[permissions.length];
						for (int i = 0; i < permissions.length; ++i)
						{
							grantResults[i] = PackageManager.PERMISSION_GRANTED;
						}

						Handler handler = new Handler(Looper.getMainLooper()); // Use main looper
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								getOwner(PermissionRequest2.this).onRequestPermissionsResult(requestCode, permissions, grantResults, true, false);
							}
						});
					}
				}
				return true;
			}
		}

		// 请求用户去设置界面打开权限
		public void openAppSettings(final int nRequestCode)
		{
			// Remembered so onActivityResult can pick out this screen's result; any other activity
			// result that uses the same code would be handled too.
			settingsRequestCode = nRequestCode;
			Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			// The package URI opens this app's details page in system settings, where the user can
			// change its permissions.
			Uri uri = Uri.fromParts("package", getOwner(PermissionRequest2.this).getOwnerActivity().getPackageName(), null);
			intent.setData(uri);
			getOwner(PermissionRequest2.this).getOwnerActivity().startActivityForResult(intent, nRequestCode);
		}

		/**
		 * Reacts only to the code set by openAppSettings. It re-reads the current state of the
		 * last requested permissions and reports them with allPermanent false.
		 */
		private void onActivityResult(int nRequestCode, int nResultCode, Intent data)
		{
			if (nRequestCode == settingsRequestCode)
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
				{
					return;
				}
				Activity activity = getOwner(PermissionRequest2.this).getOwnerActivity();
				// 首先安全检查。
				if (permissions == null || permissions.length <= 0)
				{
					return;
				}
				// Each entry is the current checkSelfPermission value, so permissions granted
				// earlier also show as granted. The owner gets the stored requestCode, not the
				// settings code. This already runs on the main thread, because onReceiveMessage
				// posted it there.
				int[] grantResults = new int[permissions.length];
				for (int i = 0; i < permissions.length; i++)
				{
					grantResults[i] = activity.checkSelfPermission(permissions[i]);
				}
				getOwner(PermissionRequest2.this).onRequestPermissionsResult(requestCode, permissions, grantResults, false, false);
			}
		}
	}
}
