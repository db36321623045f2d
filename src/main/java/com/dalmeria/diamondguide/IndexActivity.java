/*
 * Runs the start screen. A splash is shown for at least three seconds while a sync starts; then
 * the user picks a language if none is stored, and the app moves to the cities screen once the
 * local database holds a city. Without a city it shows a dialog whose exit button closes the
 * activity, and a language tap with no network shows the same dialog. changeScreenState switches
 * between the sync text and the three language buttons.
 */
package com.dalmeria.diamondguide;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.dalmeria.diamondguide.models.CitiesModel;
import com.dalmeria.studio.Global;
import com.dalmeria.studio.data.RecordSet;

public class IndexActivity extends AppActivity {

    /**
     * Minimum splash time, in milliseconds.
     */
    private static int SPLASH_MIN_DURATION = 3000;

    public void actionIndex() {

        layout = null;
        setContentView(R.layout.home_screen);

        changeScreenState("sync");

        // Runs in the background so the sleep does not block the UI; onPostExecute then continues
        // with language() on the UI thread.
        new AsyncTask<Object, Integer, String>() {
            @Override
            protected String doInBackground(Object... params) {
                long splashTimer = System.currentTimeMillis();
                String message = null;
                // The sync is started only when there is a network connection; otherwise nothing
                // is synced.
                if (Global.getNetworkConnection() >= 1) {
                    new Sync(context).execute(true);
                } else {
                    message = getString(R.string.no_network);
                }
                // The remaining time is slept: if starting the sync took 400 ms, the task sleeps
                // 2600 ms.
                splashTimer = System.currentTimeMillis() - splashTimer;
                if (splashTimer < SPLASH_MIN_DURATION) {
                    try {
                        Thread.currentThread();
                        Thread.sleep(SPLASH_MIN_DURATION - splashTimer);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return message;
            }

            protected void onPostExecute(String message) {
                language();
            }
        }.execute();

    }

    protected void language() {
        // With a stored locale the language step is skipped. Each button stores its language code,
        // then checks the network before continuing.
        if (getLocale() == null) {
            changeScreenState("lang");

            onClick(R.id.home_lang_me, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setLocale("me");
                    if (Global.getNetworkConnection() > 0) {
                        check();
                    } else {
                        showNoNetworkDialog();
                    }

                }
            });

            onClick(R.id.home_lang_en, new View.OnClickListener() {
                public void onClick(View v) {
                    setLocale("en");
                    if (Global.getNetworkConnection() > 0) {
                        check();
                    } else {
                        showNoNetworkDialog();
                    }
                }
            });

            onClick(R.id.home_lang_ru, new View.OnClickListener() {
                public void onClick(View v) {
                    setLocale("ru");
                    if (Global.getNetworkConnection() > 0) {
                        check();
                    } else {
                        showNoNetworkDialog();
                    }
                }
            });
        } else {
            check();
        }
    }

    /**
     * Fetches at most one id, because it only tests whether any city exists; the result decides
     * between opening CitiesActivity and showing the no-network dialog.
     */
    protected void check() {

        CitiesModel model = new CitiesModel(context);

        String query = "SELECT `id` FROM " + model.table + " LIMIT 1";

        RecordSet cities = model.query(query);

        if (cities.size() > 0) {
            // Finishing after starting CitiesActivity removes the splash from the back stack.
            triggerAction(CitiesActivity.class, "Index", true);
            finish();
        } else {
            showNoNetworkDialog();
        }
    }

    /**
     * States:
     *    sync <br>
     *    lang
     * @param state
     */
    private void changeScreenState(String state) {
        if (state.equals("sync")) {
            // The first launch shows the installation text and clears the flag, so later launches
            // show the loading text.
            if (ifFirstTime()) {
                TextView info = (TextView) findViewById(R.id.home_info_text);
                info.setText(getString(R.string.installation));
                putShared("first_time", false);
            } else {
                TextView info = (TextView) findViewById(R.id.home_info_text);
                info.setText(getString(R.string.loading));
            }
            findViewById(R.id.home_info_text).setVisibility(View.VISIBLE);
            findViewById(R.id.home_lang_me).setVisibility(View.GONE);
            findViewById(R.id.home_lang_en).setVisibility(View.GONE);
            findViewById(R.id.home_lang_ru).setVisibility(View.GONE);
        } else if (state.equals("lang")) {
            findViewById(R.id.home_info_text).setVisibility(View.GONE);
            findViewById(R.id.home_lang_me).setVisibility(View.VISIBLE);
            findViewById(R.id.home_lang_en).setVisibility(View.VISIBLE);
            findViewById(R.id.home_lang_ru).setVisibility(View.VISIBLE);
        }

    }

    /**
     * The flag defaults to true when it has never been stored.
     */
    protected boolean ifFirstTime() {
        return getSharedBoolean("first_time", true);
    }

    /**
     * The dialog offers only an exit button, which dismisses it and finishes the activity.
     */
    protected void showNoNetworkDialog() {
        final Dialog dialog = new Dialog(context, R.style.custom_dialog);

        dialog.setContentView(R.layout.no_network_dilalog);
        dialog.show();

        View exit = dialog.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

}
