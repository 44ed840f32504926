/*
 * Settings screen built from preference headers, with a font fragment and an image fragment. The
 * image fragment attaches one shared listener to six preferences so each shows its current value
 * as its summary, and fills those summaries once at startup. isValidFragment admits only those two
 * classes and the plain PreferenceFragment, so a header naming any other fragment is refused. Both
 * fragments answer the action bar's up button by opening SettingsActivity again, and the screen
 * uses two panes only on extra-large screens.
 */
package com.selrovo.cutextlight.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import com.selrovo.cutextlight.DelegatePreferenceActivity;
import com.selrovo.cutextlight.R;

import java.util.List;

public class SettingsActivity extends DelegatePreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The action bar comes from the delegate that DelegatePreferenceActivity holds. It can be
        // null, and then no up arrow is shown.
        ActionBar actionBar = super.getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    protected boolean isValidFragment(String fragmentName) {
        return PreferenceFragment.class.getName().equals(fragmentName)
                || ImagePreferenceFragment.class.getName().equals(fragmentName)
                || FontPreferenceFragment.class.getName().equals(fragmentName);
    }


    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class FontPreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_font);
            setHasOptionsMenu(true);
        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Up opens SettingsActivity, which shows the header list, and reports the item as
                // handled.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class ImagePreferenceFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_image);
            setHasOptionsMenu(true);

            // Trigger the listener immediately with the preference's
            // current value.
            Preference imageRatio = findPreference("imageRatio");
            imageRatio.setOnPreferenceChangeListener(changeListener);
            // Passes in the stored string, or "" when nothing is saved yet; for a list, a value
            // with no match gives index -1 and clears the summary.
            changeListener.onPreferenceChange(
                    imageRatio,
                    PreferenceManager.getDefaultSharedPreferences(
                            imageRatio.getContext()
                    ).getString(imageRatio.getKey(), "")
            );
            // Each remaining key repeats the same attach-then-fill steps. findPreference returns
            // null for a key missing from pref_image, so a new key must also be added there.
            Preference imageSize = findPreference("imageSize");
            imageSize.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(
                    imageSize,
                    PreferenceManager.getDefaultSharedPreferences(
                            imageSize.getContext()
                    ).getString(imageSize.getKey(), "")
            );
            Preference imageQuality = findPreference("imageQuality");
            imageQuality.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(
                    imageQuality,
                    PreferenceManager.getDefaultSharedPreferences(
                            imageQuality.getContext()
                    ).getString(imageQuality.getKey(), "")
            );

            Preference textOnPhotoSize = findPreference("textOnPhotoSize");
            textOnPhotoSize.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(
                    textOnPhotoSize,
                    PreferenceManager.getDefaultSharedPreferences(
                            textOnPhotoSize.getContext()
                    ).getString(textOnPhotoSize.getKey(), "")
            );
            Preference messageFormat = findPreference("messageFormat");
            messageFormat.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(
                    messageFormat,
                    PreferenceManager.getDefaultSharedPreferences(
                            messageFormat.getContext()
                    ).getString(messageFormat.getKey(), "")
            );
            Preference photoFormat = findPreference("photoFormat");
            photoFormat.setOnPreferenceChangeListener(changeListener);
            changeListener.onPreferenceChange(
                    photoFormat,
                    PreferenceManager.getDefaultSharedPreferences(
                            photoFormat.getContext()
                    ).getString(photoFormat.getKey(), "")
            );

        }

        @Override
        public boolean onOptionsItemSelected(MenuItem item) {
            int id = item.getItemId();
            if (id == android.R.id.home) {
                // Same up handling as the font fragment.
                startActivity(new Intent(getActivity(), SettingsActivity.class));
                return true;
            }
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public void onBuildHeaders(List<Header> target) {
        // The headers in pref_headers decide which fragments can open, and each one must also pass
        // isValidFragment.
        loadHeadersFromResource(R.xml.pref_headers, target);
    }

    @Override
    public boolean onIsMultiPane() {
        // Masks the size bits of screenLayout. The size constants rise from small to xlarge, so
        // only extra-large screens get two panes.
        return (getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * A single static listener shared by all six image preferences. A list shows the label of the
     * entry matching the value, any other preference shows the raw string, and returning true lets
     * every change be saved.
     */
    private static Preference.OnPreferenceChangeListener changeListener = new Preference.OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                // For example, with entry values {"a","b"} and labels {"Small","Large"}, the value
                // "b" gives index 1 and the summary "Large".
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else {
                preference.setSummary(stringValue);
            }
            return true;
        }
    };
}
