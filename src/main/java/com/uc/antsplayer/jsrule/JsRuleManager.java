/*
 * Keeps the text of files/jsrules.dat in memory as one UTF-8 string, replaced on each reload.
 */
package com.uc.antsplayer.jsrule;

import com.uc.antsplayer.ForEverApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Holds the page-script rules from the synced file jsrules.dat; reload() re-reads the file when
 * a new one arrives.
 */
public class JsRuleManager {
    private static JsRuleManager instance;
    private String rules = "";

    /**
     * Created lazily. The method is synchronized so two threads cannot each build an instance.
     */
    public static synchronized JsRuleManager getInstance() {
        if (instance == null) {
            instance = new JsRuleManager();
        }
        return instance;
    }

    public void reload() {
        File file = new File(ForEverApp.getAppContext().getFilesDir(), "jsrules.dat");
        if (!file.exists()) {
            // A missing file, like a read error below, leaves the rules empty.
            rules = "";
            return;
        }
        byte[] data = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int read = 0;
            // read may return fewer bytes than asked for, so it loops until the buffer is full or
            // the stream ends. A file that shrank in the meantime yields only the bytes actually
            // read.
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            rules = new String(data, 0, read, "UTF-8");
        } catch (IOException e) {
            rules = "";
        }
    }
}
