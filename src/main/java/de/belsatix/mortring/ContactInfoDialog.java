package de.belsatix.mortring;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * ContactInfoDialog provides a dialog to show group, individual ringtone and sms sound.
 * Callback is called, if dialog is closed with okay.
 */
public class ContactInfoDialog extends DialogFragment {
    /**
     * ContactData data (id, name, favorite, phone, ringtone)
     */
    protected ContactData contact = null;

    /**
     * required context
     */
    protected Context context = null;

    /**
     * View of dialog content.
     */
    protected View layout = null;

    /**
     * Show as individual ringtone?
     */
    protected CheckBox individual = null;

    /**
     * View containing ringtone link.
     */
    protected View ringtoneArea = null;

    /**
     * View containing sms sound link.
     */
    protected View smsSoundArea = null;

    /**
     * TextView describing current ringtone.
     */
    protected TextView ringtone = null;

    /**
     * TextView describing current sms sound.
     */
    protected TextView smsSound = null;

    /**
     * Ringtone URI.
     */
    protected String ringtoneUri = null;

    /**
     * Ringtone file name.
     */
    protected String ringtoneFile = null;

    /**
     * SMS sound URI.
     */
    protected String smsSoundUri = null;

    /**
     * SMS sound file name.
     */
    protected String smsSoundFile = null;

    /**
     * Callback, when okay button is pressed.
     */
    protected OnClickInterface onClickInterface = null;

    /**
     * Result of RINGTONE_PICKER intent for ringtone.
     */
    protected static final int RESULT_RINGTONE = 1;
    /**
     * Result of RINGTONE_PICKER intent for sms sound.
     */
    protected static final int RESULT_SMS_SOUND = 2;

    /**
     * called when user clicks on ringtone link.
     */
    protected View.OnClickListener onRingtoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.selectRingtone));
            // for the default ringtone entry offer "silent" but no default,
            // for all other entries offer the default but no "silent"
            if (contact.getId().equals("MortRing#DefaultRingtone")) {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
            }
            if (contact.getRingtoneUri() != null) {
                // "nochange" preselects the system ringtone setting in the picker.
                if (contact.getRingtoneUri().equals("nochange")) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ContactsBean.SYSTEM_RINGTONE));
                } else {
                    // If the stored value cannot be parsed, the picker falls back to the system
                    // ringtone.
                    try {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(contact.getRingtoneUri()));
                    } catch (Throwable t) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ContactsBean.SYSTEM_RINGTONE));
                    }
                }
            } else {
                if (contact.getId().equals("MortRing#DefaultRingtone")) {
                    // For the default entry with no stored URI, a null existing URI makes the
                    // picker preselect "silent".
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                } else {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ContactsBean.SYSTEM_RINGTONE));
                }
            }
            // start sub-activity for ringtone picker
            startActivityForResult(intent, RESULT_RINGTONE);
        }
    };

    /**
     * called when user clicks on sms sound link.
     */
    protected View.OnClickListener onSmsSoundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.selectSmsSound));
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
            intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
            if (contact.getSmsSoundUri() != null) {
                // An empty sms URI stands for "silent", which is how updateSmsSound stores it; a
                // null existing URI preselects silent.
                if (contact.getSmsSoundUri().length() == 0) {
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Parcelable) null);
                } else if (contact.getSmsSoundUri().equals("nochange")) {
                    // "nochange" and an unparsable value both preselect the system default
                    // notification sound.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                } else {
                    try {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(contact.getSmsSoundUri()));
                    } catch (Throwable t) {
                        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                    }
                }
            } else {
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // start sub-activity for sms sound picker.
            startActivityForResult(intent, RESULT_SMS_SOUND);
        }
    };

    /**
     * OnClickListener for okay button.
     * Calls callback, if set.
     */
    protected DialogInterface.OnClickListener onOkClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (onClickInterface != null) {
                // For groups and the default entry the check box is hidden and never set, so false
                // is passed.
                onClickInterface.onOkClick(contact, individual.isChecked(), ringtoneUri, ringtoneFile, smsSoundUri, smsSoundFile);
            }
            dialog.dismiss();
            // View references and the callback are dropped after closing, so a later click cannot
            // reach the old callback.
            layout = null;
            ringtoneArea = null;
            smsSoundArea = null;
            ringtone = null;
            smsSound = null;
            onClickInterface = null;
        }
    };

    /**
     * Static factory method. Returns new instance, sets data and callback.
     */
    public static ContactInfoDialog newInstance(ContactData data, OnClickInterface onClickInterface) {
        ContactInfoDialog result = new ContactInfoDialog();
        result.contact = data;
        result.onClickInterface = onClickInterface;
        return result;
    }

    /**
     * A dialog that the system recreates, after a rotation for example, has neither contact nor
     * callback, so it is closed instead of shown.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contact == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    /**
     * Create and build dialog.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return createDialog(getActivity(), contact);
    }

    /**
     * Builds ContactInfo dialog. 
     */
    protected AlertDialog createDialog(Context context, ContactData data) {
        // Kept for getTitleFromURI when a picker result arrives.
        this.context = context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layout = inflater.inflate(R.layout.contactinfo, null);

        // show ringtone
        ringtoneArea = layout.findViewById(R.id.ringtoneArea);
        // These are working copies; the contact itself is not changed here, and the values reach
        // the caller only through onOkClick.
        ringtoneUri = data.getRingtoneUri();
        ringtoneFile = data.getRingtoneFile();
        ringtone = (TextView) layout.findViewById(R.id.ringtone);
        ringtone.setText(data.getRingtoneFile());
        ringtoneArea.setOnClickListener(onRingtoneClickListener);

        // show sms sound
        smsSoundArea = layout.findViewById(R.id.smsSoundArea);
        smsSoundUri = data.getSmsSoundUri();
        smsSoundFile = data.getSmsSoundFile();
        smsSound = (TextView) layout.findViewById(R.id.smsSound);
        smsSound.setText(data.getSmsSoundFile());
        smsSoundArea.setOnClickListener(onSmsSoundClickListener);

        // check is individual selected
        individual = (CheckBox) layout.findViewById(R.id.idividual);
        // Groups and the default ringtone entry cannot be marked individual, so the box is hidden.
        if (data.isGroup() || data.getId().equals("MortRing#DefaultRingtone")) {
            individual.setVisibility(View.GONE);
        } else {
            individual.setChecked(data.isIndividual());
        }

        // build dialog
        // add title, buttons, view
        builder.setTitle(data.getName());
        builder.setView(layout);
        builder.setPositiveButton(android.R.string.ok, onOkClickListener);

        return builder.create();
    }

    /**
     * Callback for activity result of ringtone picker sub dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the current values unchanged.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case RESULT_RINGTONE:
                    updateRingtone(data);
                    break;

                case RESULT_SMS_SOUND:
                    updateSmsSound(data);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Update ringtone uri and ringtone file with selection from sub dialog.
     */
    protected void updateRingtone(Intent data) {
        ContactsBean contacts = ContactsBean.getInstance();
        // True for the default ringtone entry; it is only passed on to getTitleFromURI.
        boolean isDefaultEntry = contact.getId().equals("MortRing#DefaultRingtone");

        Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // A null pick means "silent". It is stored as a null URI, the same as "default" below;
        // only ringtoneFile and the label differ.
        if (uri == null) {
            ringtoneUri = null;
            ringtoneFile = getString(R.string.noRingtone);
            ringtone.setText(R.string.noRingtone);
        } else if (uri.equals(Settings.System.DEFAULT_RINGTONE_URI)) {
            ringtoneUri = null;
            ringtoneFile = getString(R.string.defaultRingtone);
            ringtone.setText(R.string.defaultRingtone);
        } else {
            ringtoneUri = uri.toString();
            ringtoneFile = contacts.getTitleFromURI(context, uri, isDefaultEntry);
            ringtone.setText(ringtoneFile);
        }
        // Any confirmed pick marks the contact individual, even if the same sound was chosen
        // again.
        individual.setChecked(true);
    }

    /**
     * Update sms sound uri and sms sound file with selection from sub dialog.
     */
    protected void updateSmsSound(Intent data) {
        ContactsBean contacts = ContactsBean.getInstance();
        boolean isDefaultEntry = contact.getId().equals("MortRing#DefaultRingtone");

        Uri smsUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // Silent is stored as "" so it stays distinct from default, which is stored as null.
        if (smsUri == null) {
            smsSoundUri = "";
            smsSoundFile = getString(R.string.noSound);
            smsSound.setText(R.string.noSound);
        } else if (smsUri.equals(Settings.System.DEFAULT_NOTIFICATION_URI)) {
            smsSoundUri = null;
            smsSoundFile = getString(R.string.defaultSmsSound);
            // The default entry shows the generic notification label instead of the SMS one.
            if (contact.getId().equals("MortRing#DefaultRingtone")) {
                smsSound.setText(R.string.defaultNotificationSound);
            } else {
                smsSound.setText(R.string.defaultSmsSound);
            }
        } else {
            smsSoundUri = smsUri.toString();
            smsSoundFile = contacts.getTitleFromURI(context, smsUri, isDefaultEntry);
            smsSound.setText(smsSoundFile);
        }
        individual.setChecked(true);
    }

    /**
     * Callback interface for onOkClick from dialog.
     */
    public interface OnClickInterface {
        public void onOkClick(ContactData contact, boolean individual, String ringtoneUri, String ringtoneFile, String smsSoundUri, String smsSoundFile);
    }
}
