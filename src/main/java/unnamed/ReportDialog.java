/*
 * Shows the report reasons as a list; tapping one sends the item's name and that reason to the
 * content server, then shows a toast with the outcome. The name is kept in the fragment's
 * arguments so it survives recreation. Sending runs on a new thread, and the toast is posted back
 * to the main thread with the application context, so it still appears after the dialog has
 * closed.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.util.network.NetworkManager;

import java.net.URLEncoder;

/**
 * Lets the user report an item; the chosen reason goes to the content server.
 */
public class ReportDialog extends DialogFragment {

    public static ReportDialog newInstance(String itemName) {
        ReportDialog dialog = new ReportDialog();
        Bundle args = new Bundle();
        args.putString("name", itemName);
        dialog.setArguments(args);
        return dialog;
    }

    public void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String[] reasons = getResources().getStringArray(R.array.report_reasons);
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.report)
                .setItems(reasons, (dialog, which) -> send(requireArguments().getString("name"), reasons[which]))
                .create();
    }

    private void send(String name, String reason) {
        // The context is taken before the thread starts, while the fragment is still attached.
        Context context = requireContext().getApplicationContext();
        Handler handler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean sent;
            try {
                // The name is URL-encoded into the query and the reason goes as the request body;
                // any exception counts as not sent, e.g. a network error shows R.string.error.
                NetworkManager.post("/report?name=" + URLEncoder.encode(name, "UTF-8"), reason);
                sent = true;
            } catch (Exception e) {
                sent = false;
            }
            int message = sent ? R.string.report_sent : R.string.error;
            handler.post(() -> ToastUtils.show(context, message));
        }).start();
    }
}
