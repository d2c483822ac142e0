/*
 * Removes a named package and a file tied to it, reporting outcomes through a RemoveCallback.
 * uninstall looks up the file path through ThemeHelper and checks whether the package is
 * installed. It then either deletes only the file, or deletes the file and opens the system
 * uninstall screen. setCallback must be called before uninstall, because the file-only, failure
 * and not-found paths call the callback directly.
 */
package com.eltelin.lockmarket.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public final class UnlockRemover
{
    private RemoveCallback callback;
    private Context context;
    private String packageName;

    public UnlockRemover(Context context, String packageName)
    {
        this.context = context;
        this.packageName = packageName;
    }

    public final void uninstall()
    {
        if (this.context == null || packageName == null)
            return;

        String path = readUnlockFile();
        boolean installed = isInstalled();

        // Package gone but its file is left behind: just delete the file
        if (!installed && path != null)
        {
            deleteFile(path, true);
            return;
        }

        // When the package is installed, the file is deleted without reporting, and the outcome of
        // the uninstall screen is not reported here. Only a failure to start that screen reports
        // false.
        if (installed)
        {
            if (path != null)
                deleteFile(path, false);

            try
            {
                Uri uri = Uri.parse("package:" + packageName);
                Intent intent = new Intent(Intent.ACTION_DELETE, uri);
                context.startActivity(intent);
            }
            catch (Exception e)
            {
                callback.onRemoveResult(false);
                e.printStackTrace();
            }
            return;
        }

        // Reached when neither the package nor its file is found.
        callback.onRemoveResult(false);
    }

    /**
     * Reports false and returns false if the path is not an existing regular file or cannot be
     * deleted, and reports true only after a successful delete. Reporting happens only when
     * callback is true.
     */
    private boolean deleteFile(String path,boolean callback)
    {
        boolean result = true;
        File file = new File(path);
        try
        {
            if (file.isFile() && file.exists() && file.delete())
            {
                if (callback)
                    this.callback.onRemoveResult(true);
            }
            else
            {
                if (callback)
                    this.callback.onRemoveResult(false);
                result =  false;
            }
        }
        catch (Exception e)
        {
            if (callback)
                this.callback.onRemoveResult(false);
            result = false;
        }
        return result;
    }

    private String readUnlockFile()
    {
        String result = null;
        try
        {
            // The file sits in the root of external storage. Any exception, including one from
            // ThemeHelper, leaves the result null.
            String file = Environment.getExternalStorageDirectory() + "/.eltelin.unlock";
            result = ThemeHelper.findApkForPackage(context.getPackageManager(), packageName, file);
        }
        catch (Exception e)
        {
        }
        return result;
    }

    private boolean isInstalled()
    {
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try
        {
            // getPackageInfo throws for a package that is not present, which leaves info null and
            // the result false.
            info = pm.getPackageInfo(packageName, 0);
        }
        catch (Exception e)
        {
        }
        return info == null ? false : true;
    }

    Handler handler = new Handler()
    {
        @Override
        public final void dispatchMessage(Message msg)
        {
            switch (msg.what)
            {
                case 100:
                    UnlockRemover.this.callback.onRemoveResult(true);
                    break;

                case 200:
                    UnlockRemover.this.callback.onRemoveResult(false);
                    break;

                default:
                    UnlockRemover.this.callback.onRemoveResult(false);
            }
        }
    };

    public final void setCallback(RemoveCallback callback)
    {
        this.callback = callback;
    }

    public static interface RemoveCallback
    {
        public abstract void onRemoveResult(boolean result);
    }
}
