/*
 * Builds and shows the app's dialogs and returns each one already shown. The consent, permission,
 * prompt and message dialogs all go through show, which sets the buttons, makes the dialog
 * non-cancellable and maps the two buttons to a PromptListener. The list dialogs report the tapped
 * index to their listener. The recording, sound-cutting and name dialogs replace the positive
 * button's click handler after show(), so a tap does not close them, and they close themselves
 * once their step has succeeded.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.util.DensityUtils;
import app.util.SpannableTextUtil;
import app.util.ToastUtils;
import app.web.AudioFileUtils;

import com.zy.elecyc.module.system.widget.AudioTrimmerView;

import java.io.IOException;

import com.zy.elecyc.R;

/**
 * The app's dialogs. Each one reports the user's answer to its listener and closes itself.
 */
public class DialogHelper {
    /**
     * Targets of the two links appended to the consent text.
     */
    public static final String AGREEMENT_URL = "https://h5.scooter.example/agreement";
    public static final String PRIVACY_URL = "https://h5.scooter.example/privacy";
    /**
     * Colour of both links; the connecting word between them gets a colour of its own.
     */
    private static final String LINK_COLOR = "#1E88E5";

    /**
     * Two answers: onAgree for the positive button and onRefuse for the second one.
     */
    public interface PromptListener {
        void onRefuse();

        void onAgree();
    }

    /**
     * Adds no methods; it and PermissionListener only mark which dialog a listener answers.
     */
    public interface AgreementListener extends PromptListener {
    }

    public interface PermissionListener extends PromptListener {
    }

    public interface NavigationListener {
        void onBaiduNavSelected();

        void onAmapNavSelected();
    }

    public interface AudioSourceListener {
        void onRecordingSelected();

        void onAlbumSelected();

        void onFileSelected();
    }

    public interface SelectionListener {
        /** results[0] is the chosen index, or -1 when the dialog was cancelled. */
        void onSelected(int[] results);
    }

    /**
     * The privacy consent asked on a first start: the terms with links to the user agreement and
     * the privacy policy; it can only be left by answering.
     */
    public static Dialog showUserAgreementDialog(Activity activity, final AgreementListener listener) {
        // Same layout as the login prompt; only the title and the message differ.
        return showAgreement(activity, activity.getString(R.string.dialog_privacy_title),
                activity.getString(R.string.dialog_privacy_message), listener);
    }

    /**
     * Asked when logging in before the agreement box is ticked.
     */
    public static Dialog showLoginAgreementDialog(Context context, final AgreementListener listener) {
        return showAgreement(context, context.getString(R.string.dialog_login_agreement_title),
                context.getString(R.string.dialog_login_agreement_message), listener);
    }

    private static Dialog showAgreement(Context context, String title, String message, final AgreementListener listener) {
        TextView content = new TextView(context);
        // 20 dp is converted to pixels for the current screen and applied to the left, top and
        // right edges; the bottom gets none.
        int padding = DensityUtils.dp2px(context, 20);
        content.setPadding(padding, padding, padding, 0);
        content.setText(message);
        // The links follow the message in this order: agreement link, connecting word, privacy
        // link.
        SpannableTextUtil.appendClickableLink(content, context.getString(R.string.dialog_user_agreement), LINK_COLOR, AGREEMENT_URL);
        SpannableTextUtil.appendColoredText(content, context.getString(R.string.dialog_and), "#333333");
        SpannableTextUtil.appendClickableLink(content, context.getString(R.string.intl_login_user_privacy), LINK_COLOR, PRIVACY_URL);
        // Without LinkMovementMethod the TextView does not pass taps to the link spans, so the
        // links would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        // Agree is the positive button and disagree the second, so agree answers onAgree.
        return show(new AlertDialog.Builder(context).setTitle(title).setView(content),
                context.getString(R.string.dialog_agree), context.getString(R.string.dialog_disagree), listener);
    }

    /**
     * Explains why a permission is needed before the system asks for it.
     */
    public static Dialog showPermissionDialog(Context context, String title, String message, final PermissionListener listener) {
        return showMessageDialog(context, title, message, context.getString(R.string.dialog_allow),
                context.getString(R.string.dialog_refuse), listener);
    }

    /**
     * A question with two answers: agreeText answers onAgree, refuseText onRefuse.
     */
    public static Dialog showPromptDialog(Context context, String title, String message, String agreeText,
                                          String refuseText, final PromptListener listener) {
        return showMessageDialog(context, title, message, agreeText, refuseText, listener);
    }

    /**
     * A message with an OK button, and a second button when cancelText is given; the listener may
     * be null.
     */
    public static Dialog showMessageDialog(Context context, String title, String message, String okText,
                                           String cancelText, final PromptListener listener) {
        return show(new AlertDialog.Builder(context).setTitle(title).setMessage(message), okText, cancelText, listener);
    }

    /**
     * Shows the dialog, not cancellable, with an OK button answering onAgree and, when cancelText is
     * given, a second button answering onRefuse; the listener may be null.
     */
    private static Dialog show(AlertDialog.Builder builder, String okText, String cancelText, final PromptListener listener) {
        // Not cancellable, so the back key and outside taps do nothing and one of the buttons must
        // close it.
        builder.setCancelable(false)
                .setPositiveButton(okText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // A null listener is allowed; the button then only closes the dialog,
                        // which AlertDialog does after any button click.
                        if (listener != null) listener.onAgree();
                    }
                });
        // With a null cancelText the dialog has only the OK button, so onRefuse is never called.
        if (cancelText != null) {
            builder.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    if (listener != null) listener.onRefuse();
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Lets the user pick the map app that navigates.
     */
    public static Dialog showNavSelectDialog(Activity activity, final NavigationListener listener) {
        // The cancel button has no listener and only closes the dialog, calling neither method.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_nav_title)
                .setItems(new String[]{activity.getString(R.string.dialog_nav_baidu), activity.getString(R.string.dialog_nav_amap)},
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface d, int which) {
                                // Index 0 is the first map app; any other index, here only 1, goes
                                // to the second.
                                if (which == 0) {
                                    listener.onBaiduNavSelected();
                                } else {
                                    listener.onAmapNavSelected();
                                }
                            }
                        })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * One choice among items; a cancel answers -1.
     */
    public static Dialog showSingleSelectDialog(Context context, String[] items, final SelectionListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // which is the tapped item's index in items.
                        listener.onSelected(new int[]{which});
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Only the cancel button answers -1; this dialog stays cancellable, so
                        // closing it with the back key calls the listener with nothing.
                        listener.onSelected(new int[]{-1});
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }

    /**
     * Where a new sound comes from: a recording, the album (a video's sound) or a file.
     */
    public static Dialog showChooseAudioDialog(Context context, final AudioSourceListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_audio_source_title)
                .setItems(new String[]{context.getString(R.string.dialog_audio_record), context.getString(R.string.dialog_audio_album),
                        context.getString(R.string.dialog_audio_file)}, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        // Indices follow the item order: 0 recording, 1 album, anything else file.
                        if (which == 0) {
                            listener.onRecordingSelected();
                        } else if (which == 1) {
                            listener.onAlbumSelected();
                        } else {
                            listener.onFileSelected();
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.show();
        return dialog;
    }

    public interface RecordCallback {
        void onRecordComplete(String path);

        void onError(String error);
    }

    public interface NameInputListener {
        void onNameConfirmed(String name);
    }

    /**
     * Records a sound from the microphone: the first tap starts, the second stops and hands over
     * the file (AAC in MPEG-4); cancel throws the recording away.
     */
    public static Dialog showRecordDialog(final Context context, final RecordCallback callback) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_record_audio, null);
        final TextView timeView = view.findViewById(R.id.tv_record_time);
        final String path = AudioFileUtils.getTempRecordPath();
        // One-element arrays act as mutable holders the lambdas below can change; recorder[0] is
        // null until recording has started, which is what the button tests to tell start from
        // stop.
        final MediaRecorder[] recorder = new MediaRecorder[1];
        final long[] startedAt = new long[1];
        // The ticker runs on the main looper because it writes to the time view.
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable ticker = new Runnable() {
            @Override
            public void run() {
                // Shows whole seconds since the start, measured on the elapsed-realtime clock so
                // wall-clock changes do not affect it, and re-posts itself every second until
                // removed.
                timeView.setText(AudioFileUtils.formatTime((SystemClock.elapsedRealtime() - startedAt[0]) / 1000));
                handler.postDelayed(this, 1000);
            }
        };
        // The buttons get null listeners here; the start and stop handler is attached after
        // show(), because getButton returns null before then and the default handler would close
        // the dialog on the first tap.
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_record_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_record_start, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        // Every way of closing, whether cancel, error or a finished recording, ends the ticker and
        // releases the recorder; a cancel thus throws the recording away.
        dialog.setOnDismissListener(d -> {
            handler.removeCallbacks(ticker);
            if (recorder[0] != null) {
                recorder[0].release();
                recorder[0] = null;
            }
        });
        dialog.show();
        final Button action = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        action.setOnClickListener(v -> {
            if (recorder[0] == null) {
                // The setup calls run in the order MediaRecorder requires: source, format,
                // encoder, output file, prepare, start.
                MediaRecorder started = new MediaRecorder();
                try {
                    started.setAudioSource(MediaRecorder.AudioSource.MIC);
                    started.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                    started.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                    started.setOutputFile(path);
                    started.prepare();
                    started.start();
                } catch (IOException | RuntimeException e) {
                    started.release();
                    dialog.dismiss();
                    callback.onError(context.getString(R.string.dialog_record_fail));
                    return;
                }
                recorder[0] = started;
                // The clock starts only once recording has really begun, so the shown time starts
                // at 0.
                startedAt[0] = SystemClock.elapsedRealtime();
                handler.post(ticker);
                // The same button now stops; the next tap goes to the else branch.
                action.setText(R.string.dialog_record_stop);
            } else {
                try {
                    recorder[0].stop();
                } catch (RuntimeException e) {
                    // stop() throws when nothing was recorded
                    dialog.dismiss();
                    callback.onError(context.getString(R.string.dialog_record_fail));
                    return;
                }
                // The file at path is handed over only after a successful stop; the dismiss
                // listener then releases the recorder.
                dialog.dismiss();
                callback.onRecordComplete(path);
            }
        });
        return dialog;
    }

    /**
     * The sound cutter: AudioTrimmerView picks at most 15 s of the sound and cuts it on confirm; the
     * dialog closes when the cut is done and stays open on a failure so the range can be changed.
     */
    public static Dialog showAudioCutter(Context context, String audioPath, final AudioTrimmerView.TrimListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_audio_cutter, null);
        // The trimmer is set up before show: first its listener, then the sound to cut.
        final AudioTrimmerView trimmer = view.findViewById(R.id.audio_trimmer);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_cut_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.intl_dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        trimmer.setOnTrimCompleteListener(new AudioTrimmerView.TrimListener() {
            @Override
            public void onComplete(String path, int duration) {
                // Only a finished cut closes the dialog; progress, start and failure are passed on
                // unchanged.
                dialog.dismiss();
                listener.onComplete(path, duration);
            }

            @Override
            public void onProgress(int percent) {
                listener.onProgress(percent);
            }

            @Override
            public void onFailure(String error) {
                listener.onFailure(error);
            }

            @Override
            public void onStart() {
                listener.onStart();
            }
        });
        trimmer.setAudioPath(audioPath);
        // Stops the trimmer's playback however the dialog closes.
        dialog.setOnDismissListener(d -> trimmer.stopPlayback());
        dialog.show();
        // Attached after show(), replacing the handler that would close the dialog; each tap cuts
        // into a temporary path from AudioFileUtils.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> trimmer.cutAudio(AudioFileUtils.getTempAudioPath()));
        return dialog;
    }

    /**
     * Asks for the new sound's name; an empty name is not accepted.
     */
    public static Dialog showAudioNameInput(Context context, final NameInputListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_audio_name, null);
        final EditText input = view.findViewById(R.id.et_audio_name);
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.dialog_audio_name_title)
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(R.string.intl_dialog_ok, null)
                .setNegativeButton(R.string.dialog_cancel, null)
                .create();
        dialog.show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> {
            // Surrounding spaces are trimmed, so an input of only spaces counts as empty and the
            // listener gets the trimmed name.
            String name = input.getText().toString().trim();
            // An empty name shows a toast and keeps the dialog open, since this handler replaced
            // the default one that closes it.
            if (name.isEmpty()) {
                ToastUtils.show(context.getString(R.string.dialog_audio_name_empty));
                return;
            }
            // The dialog closes before the name is handed over; cancel closes it without calling
            // the listener.
            dialog.dismiss();
            listener.onNameConfirmed(name);
        });
        return dialog;
    }
}
