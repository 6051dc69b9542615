/*
 * Loads the rules once in onCreate, and again whenever a client asks through the binder to reload
 * urlRule.dat. shouldBlock scans the current list in order on the binder thread, and killProcess
 * ends the whole process.
 */
package com.uc.antsplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Process;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Ad blocking in its own process: holds the URL rules from the synced file urlRule.dat (one rule
 * a line, a request whose URL contains a rule is blocked; lines starting with '#' or '!' are
 * comments) and answers the tabs' requests through IAdBlockService.
 */
public class AdBlockService extends Service {
    static final String URL_RULE_FILE = "urlRule.dat";

    /**
     * This list is volatile and is replaced whole, never changed in place. A binder thread
     * checking a URL therefore sees either the old list or the new one. It stays empty until the
     * first load.
     */
    private volatile List<String> urlRules = Collections.emptyList();

    private final IAdBlockService.Stub binder = new IAdBlockService.Stub() {
        @Override
        public void killProcess() {
            stopSelf();
            Process.killProcess(Process.myPid());
        }

        @Override
        public void reloadRules(String file) {
            // A reload request for any other file name is ignored.
            if (URL_RULE_FILE.equals(file)) {
                loadUrlRules();
            }
        }

        @Override
        public boolean shouldBlock(String url) {
            if (url == null) {
                return false;
            }
            for (String rule : urlRules) {
                if (url.contains(rule)) {
                    return true;
                }
            }
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        loadUrlRules();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    private void loadUrlRules() {
        File file = new File(getFilesDir(), URL_RULE_FILE);
        List<String> rules = new ArrayList<>();
        if (file.exists()) {
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("!")) {
                        rules.add(line);
                    }
                }
            } catch (IOException e) {
                // On a read error the previous list is kept rather than a partly read one.
                return;
            }
        }
        // A missing file reaches this point with an empty list, which makes shouldBlock answer
        // false for every URL.
        urlRules = rules;
    }
}
