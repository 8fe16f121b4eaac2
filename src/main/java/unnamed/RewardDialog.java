/*
 * Displays a Reward's icon and amount in a dialog. setReward stores the reward in the arguments,
 * which survive recreation, so it must be called before showing; onCreateDialog reads it back and
 * fails if it is missing.
 */
package unnamed;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.appblockgames.buildings.autobuilder.mcpe.R;
import com.calrovan.project.model.Reward;

/**
 * Shows a reward the player got.
 */
public class RewardDialog extends DialogFragment {

    /**
     * Returns this so creation and setting can be chained; it replaces any arguments set before.
     */
    public RewardDialog setReward(Reward reward) {
        Bundle args = new Bundle();
        args.putSerializable("reward", reward);
        setArguments(args);
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Reward reward = (Reward) requireArguments().getSerializable("reward");
        return new AlertDialog.Builder(requireContext()).setTitle(R.string.reward).setIcon(reward.icon)
                .setMessage(getString(R.string.reward_amount_format, reward.amount))
                .setPositiveButton(R.string.ok, null).create();
    }
}
