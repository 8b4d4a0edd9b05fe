/*
 * Shows the screen for a relation the other side has not yet confirmed. It loops a day or night
 * video from the assets and offers four buttons: dial the other phone, delete the relation after a
 * confirm dialog, re-invite, and an info dialog about SMS failure. onCreate builds a
 * CountdownViewModel from the argument relation. Its relation LiveData feeds the relationUser
 * field that the click handlers read, and its seconds-left LiveData drives the re-invite button.
 * The MediaPlayer lives from onCreate to onDestroy. Playback starts when the TextureView's surface
 * becomes available, pauses in onPause, and resumes in onResume only once prepare has finished.
 * Delete and re-invite call the server on the io scheduler and restart TaskService on success.
 */
package com.meizu.familyguard.ui.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.meizu.familyguard.db.FamilyGuardDatabase;
import com.meizu.familyguard.db.entity.RelationUser;
import com.meizu.digitalwellbeing.server.net.BaseEntity;
import com.meizu.familyguard.task.TaskService;
import com.meizu.familyguard.ui.base.BaseFragment;
import com.meizu.familyguard.ui.common.RelationUtils;
import com.meizu.familyguard.ui.common.RelationViewModelFactory;
import com.meizu.flyme.policy.sdk.AppContextHolder;
import com.meizu.flyme.policy.sdk.ClickStats;
import com.meizu.flyme.policy.sdk.ErrorConsumer;
import com.meizu.flyme.policy.sdk.LimitApiService;
import com.meizu.flyme.policy.sdk.TextSizeUtil;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;
import com.meizu.sceneinfo.R;

import flyme.support.v7.app.AlertDialog;

import java.io.IOException;

public class MasterEntryUnConfirmFragment extends BaseFragment {
    private CountdownViewModel viewModel;
    private RelationUser relationUser;

    private MediaPlayer mediaPlayer;
    private int retryCount = 0;
    /**
     * Chosen from the night-mode bit in onCreate and onConfigurationChanged; read only when
     * playVideo sets the data source.
     */
    private String videoFileName = "fg_2_day.mp4";
    /**
     * Set false on each reset and true in onPrepared, so onResume does not start a player that has
     * no prepared source.
     */
    private boolean videoPrepared = false;

    private TextView reInviteButton;

    private Surface videoSurface;

    /**
     * Runs on the main thread because reinvite observes there; it uses the application context for
     * the toast and for starting TaskService.
     */
    private void onReinviteSuccess(BaseEntity entity) throws Exception {
        Toast.makeText(AppContextHolder.getContext(), getString(R.string.fg_invite_again_successfully), Toast.LENGTH_LONG).show();
        TaskService.start((AppContextHolder.getContext()));
    }

    private void onDeleteConfirmed(RelationUser relationUser, DialogInterface dialog, int which) {
        deleteRelation(relationUser);
    }

    public static MasterEntryUnConfirmFragment newInstance(RelationUser relationUser) {
        MasterEntryUnConfirmFragment fragment = new MasterEntryUnConfirmFragment();
        fragment.setArguments(RelationUtils.putRelation(new Bundle(), relationUser));
        return fragment;
    }

    private void onButtonClick(View view) {
        // Reads the field filled by the view model observer, so clicks before the first emission
        // do nothing.
        RelationUser relationUser = this.relationUser;
        if (relationUser == null) {
            return;
        }
        Context context = view.getContext();
        int id = view.getId();
        // Button ids map to: button1 dials salvePhone, button2 deletes after confirmation, button3
        // re-invites, button4 shows the SMS-failure dialog. Only buttons 2 to 4 report click
        // stats.
        if (id == R.id.button1) {
            dialPhone(relationUser.salvePhone);
        } else if (id == R.id.button2) {
            new AlertDialog.Builder(context)
                    .x(String.format(getString(R.string.fg_un_confirm_btn_delete_dialog_title), RelationUtils.getSlaveName(relationUser)))
                    .o(R.string.fg_common_cancel, null)
                    .t(R.string.fg_common_continue, (dialog, which) -> {
                        onDeleteConfirmed(relationUser, dialog, which);
                    })
                    .c()
                    .show();
            ClickStats.reportButtonClick(2);
        } else if (id == R.id.button3) {
            reinvite(relationUser);
            ClickStats.reportButtonClick(3);
        } else if (id == R.id.button4) {
            new AlertDialog.Builder(context)
                    .w(R.string.fg_un_confirm_btn_sms_fail_dialog_title)
                    .m(R.string.fg_un_confirm_btn_sms_fail_dialog_sub_title)
                    .t(R.string.fg_common_ok, null)
                    .c()
                    .show();
            ClickStats.reportButtonClick(4);
        }
    }

    private void onCooldownChanged(Long time) {
        // Zero enables re-invite with its plain label; any other value disables it and puts the
        // remaining seconds into the label.
        if(time == 0) {
            reInviteButton.setEnabled(true);
            reInviteButton.setText(R.string.fg_un_confirm_btn_re_invite);
        } else {
            reInviteButton.setEnabled(false);
            reInviteButton.setText(AppContextHolder.getString(R.string.fg_un_confirm_btn_re_invite_with_time, time));
        }
    }

    private void setRelationUser(RelationUser relationUser) {
        this.relationUser = relationUser;
    }

    /**
     *  Play the fg_2_day.mp4/fg_2_night.mp4 video
     */
    private void playVideo(Surface surface) {
        // Resetting first lets the same player be reused whenever the surface is recreated, for
        // example after the view is rebuilt.
        mediaPlayer.reset();
        videoPrepared = false;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // setDataSource(AssetFileDescriptor) needs API 24, so on older versions no video
                // is played.
                mediaPlayer.setDataSource(getActivity().getAssets().openFd(videoFileName));
            } else {
                return;
            }
        } catch (IOException e){
            e.printStackTrace();
            return;
        }
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setSurface(surface);
        mediaPlayer.prepareAsync();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                videoPrepared = true;
                // Looping is set after start, so the video repeats for as long as the fragment
                // stays resumed.
                mediaPlayer.start();
                mediaPlayer.setLooping(true);
            }
        });
    }

    private void dialPhone(String phoneNumber) {
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + phoneNumber));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @SuppressLint("CheckResult")
    private void deleteRelation(final RelationUser user) {
        LimitApiService.getInstance().deleteRelation(
                        user.masterId, user.salveId, user.masterPhone, user.salvePhone, user.deviceId, user.id, user.token)
                .map(entity -> {
                            FamilyGuardDatabase.getInstance().getRelationDao().deleteById(user.id);
                            TaskService.start(AppContextHolder.getContext());
                            return true;
                        }
                ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
               .subscribe(b -> {
                       }
                       , ErrorConsumer.wrap(e -> {
                               })
               );
    }

    @SuppressLint("CheckResult")
    private void reinvite(RelationUser relationUser) {
        // Sends the relation's ids, phones, device, type, mark and both role names; the reply
        // reaches onReinviteSuccess on the main thread.
        LimitApiService.getInstance().inviteAgain(relationUser.masterId, relationUser.salveId, relationUser.masterPhone, relationUser.salvePhone,
                        relationUser.deviceId, relationUser.type, relationUser.mark, relationUser.slaveRoleName, relationUser.masterRoleName)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .subscribe(entity -> { onReinviteSuccess(entity); }, ErrorConsumer.wrap(e -> {}));
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Only the file name changes here; the other video plays the next time playVideo runs. An
        // undefined night mode leaves the previous name.
        switch (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                //switch to fg_2_night.mp4
                videoFileName = "fg_2_night.mp4";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                //switch to fg_2_day.mp4
                videoFileName = "fg_2_day.mp4";
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        // The view model is keyed to the relation from the arguments; both observers below use the
        // fragment, not its view, as lifecycle owner.
        viewModel = new ViewModelProvider(this, new RelationViewModelFactory(relationUser)).get(CountdownViewModel.class);
        viewModel.getRelationLiveData().observe(this, this::setRelationUser);
        viewModel.getSecondsLeft().observe(this, t -> onCooldownChanged(t));
        mediaPlayer = new MediaPlayer();
        // Picks the starting video before any surface exists, so the first playVideo already uses
        // the right file.
        switch (getContext().getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) {
            case Configuration.UI_MODE_NIGHT_YES:
                videoFileName = "fg_2_night.mp4";
                break;
            case Configuration.UI_MODE_NIGHT_NO:
                videoFileName = "fg_2_day.mp4";
                break;
        }
    }

    @Nullable @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Font scales of 1.18 or more use the big-font layout. Example: 1.2 picks it, 1.15 keeps
        // the normal one.
        return getResources().getConfiguration().fontScale >= 1.18f ? inflater.inflate(R.layout.fragment_master_entry_un_confirm_big_font, container, false) : inflater.inflate(R.layout.fragment_master_entry_un_confirm, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops before release; the player was created in onCreate, so it exists for the whole
        // life of the fragment.
        mediaPlayer.stop();
        mediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses only if playing, so a player that is still preparing is left alone.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (videoPrepared) {
            mediaPlayer.start();
            mediaPlayer.setLooping(true);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.button1).setOnClickListener(this::onButtonClick);
        TextView deleteButton = view.findViewById(R.id.button2);
        deleteButton.setOnClickListener(this::onButtonClick);
        RelationUser relationUser = RelationUtils.getRelationFromBundle(getArguments());
        // Without a relation in the arguments, the re-invite button, the SMS button and the video
        // are never set up.
        if (relationUser == null) return;
        // The cooldown is 60 seconds from lastModify. Example: a change 20 s ago gives 40; one 90
        // s ago gives -30, which is clamped to 0.
        int secondsLeft = (int) Math.max(60 - ((System.currentTimeMillis() - relationUser.lastModify)/1000), 0);
        reInviteButton = view.findViewById(R.id.button3);
        reInviteButton.setOnClickListener(this::onButtonClick);
        if (secondsLeft >= 0) {
            viewModel.startCountdown(secondsLeft);
        }
        TextSizeUtil.applyMaxFontScale(1.12f, deleteButton);
        TextSizeUtil.applyMaxFontScale(1.12f, reInviteButton);
        view.findViewById(R.id.button4).setOnClickListener(this::onButtonClick);
        TextureView textureView = view.findViewById(R.id.texture);
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // The Surface wraps the texture and is kept in a field so
                // onSurfaceTextureDestroyed can release it.
                videoSurface = new Surface(surface);
                playVideo(videoSurface);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                // Returning true lets the TextureView release the SurfaceTexture; the Surface
                // created for it is released here.
                if (videoSurface != null) {
                    videoSurface.release();
                    videoSurface = null;
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }
}
