/*
 * Runs one update check against a fixed endpoint with build 43 and prints the parsed result as
 * JSON. A failed check prints nothing.
 */
package com.galrotia.updatechecker;

import com.google.gson.Gson;

public class Main {
    public static void main(String[] args) {
        try {
            // The check runs on its own non-daemon thread, so main returns at once while the JVM
            // waits for that thread.
            new UpdateChecker("https://updates.example/app/update.json",43).
                    checkForUpdate(new UpdateChecker.Callback() {
                @Override
                public void onCompleted(Update update) {
                    System.out.println(new Gson().toJson(update));
                }

                @Override
                public void onFailed() {}
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
