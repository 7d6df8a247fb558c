package com.lannotro.pool;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.lannotro.ftt.BaseGameActivity;
import com.lannotro.ftt.FTTBootManager;
import com.lannotro.ftt.FTTDeviceManager;
import com.lannotro.ftt.FTTFacebookManager;
import com.lannotro.ftt.FTTFileManager;
import com.lannotro.ftt.FTTGraphicsOptions;
import com.lannotro.ftt.FTTJNI;
import com.lannotro.ftt.FTTMainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipOutputStream;

/**
 * Recovery screen offering profile sending, profile reset, graphics-option reset, highlight
 * deletion and exit from safe mode. Each question method records a pending action and switches to
 * a confirmation layout; Confirm performs that action and restores the main layout, while Cancel
 * only restores it. The static instance, assigned at the end of onCreate, is what
 * onPermissionsGranted uses to find storage and start the share chooser.
 */
public class SafeModeActivity extends BaseGameActivity {
    private enum SafeModeAction {
        ACTION_NONE,
        ACTION_SEND_PROFILE,
        ACTION_RESET_PROFILE,
        ACTION_RESET_GFX_OPT,
        ACTION_RESET_HIGHLIGHTS,
        ACTION_EXIT_SAFEMODE
    }

    private enum ResignMode {
        RESIGN_NONE,
        RESIGN_LOADPROFILE,
        RESIGN_FACEBOOKLOGIN,
        RESIGN_GOOGLELOGIN
    }

    /**
     * Holds the choice from the last question method; it is ACTION_NONE after onCreate, so Confirm
     * without a prior question does nothing.
     */
    private SafeModeAction action;
    private static SafeModeActivity instance;

    public SafeModeActivity() {
    }

    /**
     * The pending action is kept; only the layout changes.
     */
    public void Cancel(View view) {
        setContentView(R.layout.safe_mode);
    }

    public void Confirm(View view) {
        // The main layout is restored first so textResult is found in it and receives the result
        // text.
        setContentView(R.layout.safe_mode);
        String sResult = "";

        TextView tv = (TextView) findViewById(R.id.textResult);

        switch(action)
        {
            case ACTION_SEND_PROFILE:
            {
                // Calls the email routine directly; the status text is set whether or not sending
                // succeeded.
                onPermissionsGranted();
                tv.setText("Profile send attempted");
            }
            break;
            case ACTION_RESET_PROFILE:
            {
                // Every entry directly in the storage directory is deleted (a subdirectory only if
                // empty) and the outcome is toasted: with files a and b where b fails, the toast
                // reads "Deleted a  Failed to Delete b ".
                File dir = FTTFileManager.getStorageDirectory(getApplication());

                if (dir != null) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        String sFailed = "";
                        for (File tmp : files) {
                            if (!tmp.delete())
                                sFailed += tmp.getName() + " ";
                            else
                                sResult += tmp.getName() + " ";
                        }
                        FTTDeviceManager.showToast("Deleted " + sResult + " Failed to Delete " + sFailed, Toast.LENGTH_LONG);
                    }
                }

                // Only an existing Facebook session is logged out, after the files are removed.
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }

                tv.setText("Profile Reset");
            }
            break;
            case ACTION_RESET_GFX_OPT:
            {
                tv.setText("Graphics options reset");
                FTTGraphicsOptions.clearSavedOptions();
            }
            break;
            case ACTION_RESET_HIGHLIGHTS:
            {
                // delete the highlight and replay files from this folder
                tv.setText("Highlights deleted");
                File dir = FTTFileManager.getStorageDirectory(getApplication());

                if (dir != null) {
                    File[] files = dir.listFiles();

                    if (files != null) {
                        String sDeleted = "";
                        String sFailed = "";
                        // delete highlights
                        for (File tmp : files) {
                            // Matching uses contains, so ".hl" or ".rep" anywhere in the name
                            // counts; "game.replay" matches ".rep".
                            if (tmp.getName().contains(".hl") || tmp.getName().contains(".rep")) {
                                if (!tmp.delete()) {
                                    sFailed += tmp.getName() + " ";
                                } else {
                                    sDeleted += tmp.getName() + " ";
                                }
                            }
                        }
                        // With only failures, sResult begins with a space, as in " Failed to
                        // Delete x "; when nothing matched, no toast is shown.
                        if (sDeleted.length() > 0)
                            sResult = "Deleted " + sDeleted;
                        if (sFailed.length() > 0)
                            sResult += " Failed to Delete " + sFailed;
                        if (sResult.length() > 0)
                            FTTDeviceManager.showToast(sResult, Toast.LENGTH_LONG);
                    }
                }
            }
            break;
            case ACTION_EXIT_SAFEMODE:
            {

                // Native code is told first, then the shared safeMode flag is cleared so
                // MainActivity.onStart stops redirecting here; finish() only schedules closing, so
                // the text set after it can still be shown briefly.
                FTTJNI.SafeModeExitSafeMode();
                // exit safe mode flag
                FTTMainActivity.safeMode = false;

                finish();
                tv.setText("Exiting safe mode. Restarting 8 Ball! Hero");
            }
            break;
            // default shares the ACTION_NONE branch, so an unmatched action does nothing.
            default:
            case ACTION_NONE:
                break;
        }
    }

    /**
     * Every question method follows this pattern: record the action, show the confirmation layout,
     * set its prompt.
     */
    public void SendProfileQuestion(View view) {
        action = SafeModeAction.ACTION_SEND_PROFILE;
        setContentView(R.layout.safe_mode_confirm);
        TextView tv = (TextView) findViewById(R.id.confirmText);
        tv.setText("Are you sure you want to send us your profile Data?");
    }

    public void ResetGfxOptQuestion(View view) {
        action = SafeModeAction.ACTION_RESET_GFX_OPT;
        setContentView(R.layout.safe_mode_confirm);
        TextView tv = (TextView) findViewById(R.id.confirmText);
        tv.setText("Are you sure you want to reset the graphics options?");
    }


    public void ResetProfileQuestion(View view) {
        action = SafeModeAction.ACTION_RESET_PROFILE;
        setContentView(R.layout.safe_mode_confirm);
        TextView tv = (TextView) findViewById(R.id.confirmText);
        tv.setText("Are you sure you want to reset your profile?");
    }

    public void DeleteHighlightsQuestion(View view) {
        action = SafeModeAction.ACTION_RESET_HIGHLIGHTS;
        setContentView(R.layout.safe_mode_confirm);
        TextView tv = (TextView) findViewById(R.id.confirmText);
        tv.setText("Are you sure you want to delete your highlights?");
    }

    public void ExitSafeModeQuestion(View view) {
        action = SafeModeAction.ACTION_EXIT_SAFEMODE;
        setContentView(R.layout.safe_mode_confirm);
        TextView tv = (TextView) findViewById(R.id.confirmText);
        tv.setText("Are you sure you want to exit safe mode?");
    }

    /**
     * Builds an email intent with device details, zips profile.dat from the storage directory into
     * Attachments/profile_data.dat and offers it through a chooser; the zip is written even when
     * profile.dat is absent, and then holds no entry.
     */
    @Override
    public void onPermissionsGranted() {
        String emailto = "profile@support.example";
        String subject = "8 Ball Hero Android Profile Data";
        String emailtext = "Device ID: " + FTTDeviceManager.GetDeviceID()
                + ", Device Type: " + FTTDeviceManager.GetDeviceType()
                + ", OS: " + FTTDeviceManager.GetOS()
                + ", Board: " + Build.BOARD
                + ", Display: " + Build.DISPLAY
                + ", Hardware: " + Build.HARDWARE;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailto});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, emailtext);

        // Relies on the static instance, so onCreate must have run first.
        File dir = FTTFileManager.getStorageDirectory(SafeModeActivity.instance.getApplication());
        String path = dir + "/Attachments/";
        File attch_dir = new File(path);
        if (!attch_dir.exists()) {
            attch_dir.mkdirs();
        }
        File f = new File(path, "profile_data.dat");

        ZipOutputStream zipStream = null;
        try {
            // Any exception from here on, including the file provider lookup, is caught and shown
            // as a toast, and no chooser appears.
            zipStream = new ZipOutputStream(new FileOutputStream(f.toString()));
            String profilePath = dir.toString() + "/profile.dat";
            File profileFile = new File(profilePath);
            if (profileFile.exists()) {
                FileInputStream in = new FileInputStream(profileFile.toString());
                SafeModeActivity.instance.addFileToZip(zipStream, in, "profile.dat");
            }

            zipStream.close();

            File file = new File(f.toString());
            // This replaces the rfc822 type set above, so the chooser is built for a zip
            // attachment.
            intent.setType("application/zip");
            // The authority is the package name plus ".licencefileprovider"; FileProvider throws
            // when no provider with that authority is declared, and the catch below reports it.
            Uri uri = FileProvider.getUriForFile(
                    getApplicationContext(),
                    getApplicationContext().getPackageName() + ".licencefileprovider", file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            tempFile = f;
            Intent shareIntent = Intent.createChooser(intent, null);
            SafeModeActivity.instance.startActivity(shareIntent);
        } catch (Exception e) {
            e.printStackTrace();
            FTTDeviceManager.showToast("Unable to send email " , Toast.LENGTH_LONG);

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data are dropped, base handling included; others also go to the shared
        // Facebook manager.
        if (data != null) {
            super.onActivityResult(requestCode, resultCode, data);
            ((FTTFacebookManager) FTTMainActivity.GetFacebookManager()).onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Loading here means this activity does not depend on MainActivity's class having been
        // loaded first; System.loadLibrary returns quietly for a library already loaded.
        MainActivity.loadNativeLibraries();

        super.onCreate(savedInstanceState);
        // When GLES3 is required but unsupported, only the error layout is shown, with no device
        // ID and no boot-number reset; otherwise the boot number is reset to 0.
        if (FTTDeviceManager.requireGlEs3 && (!FTTDeviceManager.isGlEs3Supported())) {
            setContentView(R.layout.safe_mode_error);
            TextView tv = (TextView) findViewById(R.id.textResult);
            tv.setText(R.string.gles3_required);
        } else {
            setContentView(R.layout.safe_mode);
            FTTBootManager.SetBootNumber(0);
            String szDeviceID = "Device ID: " + FTTDeviceManager.GetDeviceID();
            TextView tv = (TextView) findViewById(R.id.deviceID);
            tv.setText(szDeviceID);
        }


        // Both paths reset the action and assign instance after the layout is chosen.
        action = SafeModeAction.ACTION_NONE;
        instance = this;
    }

}
