/*
 * Reads and writes the saved-accounts text as one UTF-8 file under the app's files directory.
 * ZwBaseInfo.gContext must be set before either call. Each write replaces the whole file.
 */
package com.fenledor.mobile.utils;

import android.util.Log;

import com.fenledor.mobile.base.ZwBaseInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 应用私有存储中保存的登录账号文件（含密码，其它应用不可读）
 */
public class FileUtils {
    private static File getFile() {
        // The subdirectory is created only by writeAccounts; reading never creates it.
        return new File(ZwBaseInfo.gContext.getFilesDir(), "fenledor/accounts.txt");
    }

    /**
     * 文件不存在时返回null
     */
    public static String readAccounts() {
        File file = getFile();
        if (!file.exists()) {
            return null;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            // The buffer is sized to the file length and a single read fills it. A -1 result is
            // clamped to 0, giving "".
            byte[] data = new byte[(int) file.length()];
            int len = in.read(data);
            in.close();
            return new String(data, 0, Math.max(len, 0), "UTF-8");
        } catch (Exception e) {
            Log.e("fenledor", "readAccounts: " + e);
            return null;
        }
    }

    public static void writeAccounts(String str) {
        File file = getFile();
        try {
            // mkdirs creates the folder on the first write. Any failure there, or a null str, ends
            // in an exception that is only logged.
            file.getParentFile().mkdirs();
            // FileOutputStream truncates the file, so the old content is fully replaced.
            FileOutputStream out = new FileOutputStream(file);
            out.write(str.getBytes("UTF-8"));
            out.close();
        } catch (Exception e) {
            Log.e("fenledor", "writeAccounts: " + e);
        }
    }
}
