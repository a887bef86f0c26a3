/*
 * Shows a mission dialog in one of two states. In the SOS state, a two-minute CountDownTimer
 * drives the circular progress view. When the timer finishes, the fragment sends a timer-ended
 * request, and TimerEndedCallback handles the reply. Holding the action button for three seconds
 * instead sends a cancel request, which RemoveMissionCallback handles. The result state shows
 * created or not-created texts and sends button taps to the host's ProgressDialogListener. Both
 * callbacks reach back into this fragment through its package-private fields and final methods.
 * The AppPreferences SOS lock is set when the countdown starts and cleared when it times out
 * successfully or the mission is removed.
 */
package fr.elrilor.kliner.activities.main;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.criapp.circleprogresscustomview.CircleProgressView;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.prefs.AppPreferences;

public class ProgressDialogFragment extends Fragment {
    /**
     * Decides which result texts and which listener method the button uses. TimerEndedCallback
     * sets it to false after the countdown ends.
     */
    boolean missionCreated;
    private int missionId;

    /**
     * Mission dialog type: 0 = sos; 1 = info
     */
    private int dialogType;

    TextView titleView;
    TextView messageView;
    Button actionButton;
    TextView bottomTextView;
    TextView sosTextView;
    ImageView iconView;
    ImageView bottomButtonView;
    ImageView progressButtonView;

    CircleProgressView progressView;

    CountDownTimer countDownTimer;
    ValueAnimator progressAnimator;
    /**
     * Set in onAnimationCancel and reset in onAnimationStart, so onAnimationEnd can tell a
     * released hold from a completed one.
     */
    boolean animationCancelled = false;
    /**
     * Becomes true when the countdown starts and false only in onFinish. cancelTimer checks it
     * before cancelling.
     */
    boolean timerRunning = false;

    ProgressDialogListener listener;



    /**
     * Attached only in showResultState, so in the SOS state a short tap does nothing here. Created
     * missions go to onFollowClicked and the rest to onBackClicked. After onDetach the listener is
     * null, so taps do nothing.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null) {
                if (missionCreated) {
                    listener.onFollowClicked();
                } else {
                    listener.onBackClicked();
                }
            }
        }
    };

    /**
     * Restarts the hold from zero. Cancelling a running animator first marks it cancelled, so its
     * end callback sends no request, and the following start clears the flag for the new hold.
     * Returning true consumes the long press.
     */
    View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            if (progressAnimator.isRunning()) {
                progressAnimator.cancel();
            }
            progressAnimator.start();
            return true;
        }
    };


    /**
     * Must run after onCreateView has bound the views. Any earlier countdown is cancelled before a
     * new one replaces it, so only one timer drives the progress view.
     */
    private void startSosTimer() {
        AppPreferences.setLockViewToSosDialog(true);
        progressView.setVisibility(View.VISIBLE);
        sosTextView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.mission_sos_waiting_msg_title);
        messageView.setText(R.string.mission_sos_waiting_msg);
        actionButton.setText(R.string.reject_mission_in_3_sec);
        bottomButtonView.setBackgroundResource(R.drawable.cancel_btn);

        setupProgressAnimator();
        actionButton.setOnLongClickListener(longClickListener);

        cancelTimer();

        // Two minutes, one tick per second: 3 degrees per second fills the circle
        countDownTimer = new CountDownTimer(120000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                // Example: with 60000 ms left, 360 - 60 * 3 = 180; with 119000 ms left, 360 - 119
                // * 3 = 3. The value grows toward 360 as time runs out, and onFinish then passes
                // the full 360.
                int degrees = 360 - (int)(millisUntilFinished / 1000) * 3;
                progressView.a(degrees);
                Log.e("timer", (millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                timerRunning = false;
                progressView.a(360);
                // Reaching the end without a completed hold reports the timeout to the server.
                // TimerEndedCallback then shows the result state or removes the mission.
                sendTimerEndedRequest();
            }
        };
        timerRunning = true;
        countDownTimer.start();
    }

    /**
     * Rebuilt on every startSosTimer call, replacing any earlier animator. The animated int is
     * used directly as the hold bar's pixel width. It ends at progress_btn_width after 3000 ms,
     * moves linearly and plays once.
     */
    private void setupProgressAnimator() {
        progressAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.progress_btn_width));
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Checking isPressed on each frame turns releasing the button into a cancel. Only
                // an uninterrupted three-second hold reaches onAnimationEnd uncancelled.
                if (actionButton.isPressed()) {
                    Integer value = (Integer) animation.getAnimatedValue();
                    ViewGroup.LayoutParams p = progressButtonView.getLayoutParams();
                    p.width = value.intValue();
                    progressButtonView.setLayoutParams(p);
                    progressButtonView.requestLayout();
                } else {
                    progressAnimator.cancel();
                }
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animationCancelled = false;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Android also calls this after a cancel, so sendCancelRequest checks
                // animationCancelled.
                sendCancelRequest();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // Collapses the bar to zero width so the next hold starts from empty.
                ViewGroup.LayoutParams p = progressButtonView.getLayoutParams();
                p.width = 0;
                progressButtonView.setLayoutParams(p);
                animationCancelled = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        progressAnimator.setDuration(3000);
        progressAnimator.setRepeatCount(0);
        progressAnimator.setInterpolator(new LinearInterpolator());
    }

    final void sendCancelRequest() {
        // Skips released holds. Only a hold that ran its full duration stops the countdown and
        // asks the server to cancel the mission.
        if (!animationCancelled) {

            // The countdown is stopped first so it cannot also finish and send a timer-ended
            // request while the cancel request is pending.
            cancelTimer();
            ApiRequests.cancelMission(missionId, getActivity(), new RemoveMissionCallback(this, getActivity()), true);
        }
    }

    final void sendTimerEndedRequest() {
        ApiRequests.sosMissionTimerEnded(missionId, getActivity(), new TimerEndedCallback(this, getActivity()), true);
    }

    /**
     * Does nothing before the first timer exists.
     */
    private void cancelTimer() {
        if (timerRunning && countDownTimer != null) {
            countDownTimer.cancel();
        }
    }

    public ProgressDialogFragment() {
        // Required empty public constructor
    }

    final void removeMission() {
        AppPreferences.setLockViewToSosDialog(false);
        // Walks the shared in-progress list from the end and removes at most one entry with this
        // mission id. The break stops after the first match, so duplicates remain. If no id
        // matches, the list is unchanged, but the lock is still released and the host is still
        // sent back.
        for (int i = Application.getInstance().getMissionInProgress().size() - 1; i >= 0; i--) {
            if (Application.getInstance().getMissionInProgress().get(i).getId() == missionId) {
                Application.getInstance().getMissionInProgress().remove(i);
                break;
            }
        }
        if (listener != null) {
            listener.onBackClicked();
        }
    }

    /**
     * Used both for dialogType 1 and after the timeout. It hides the SOS widgets and gives the
     * button clickListener for short taps.
     */
    final void showResultState() {
        progressView.setVisibility(View.GONE);
        sosTextView.setVisibility(View.GONE);

        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        actionButton.setOnClickListener(clickListener);
        bottomButtonView.setBackgroundResource(R.drawable.orange_btn);

        if (missionCreated) {
            titleView.setText(R.string.mission_is_created_title);
            messageView.setText(R.string.mission_is_created);
            bottomTextView.setVisibility(View.VISIBLE);

            iconView.setImageResource(R.drawable.big_logo);
            actionButton.setText(R.string.follow_your_active_missions);

        } else {
            titleView.setText(R.string.mission_is_not_created_title);
            messageView.setText(R.string.mission_is_not_created);
            bottomTextView.setVisibility(View.GONE);

            iconView.setImageResource(R.drawable.sad_smiley);
            actionButton.setText(R.string.back_to_home);
        }
    }

    /**
     * The keys written here are read back in onCreate. The arguments Bundle keeps these values
     * when the fragment is recreated.
     */
    public static ProgressDialogFragment newInstance(int dialogType, boolean created, int missionId) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        Bundle args = new Bundle();
        args.putInt("param1", dialogType);
        args.putBoolean("param2", created);
        args.putInt("param3", missionId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_progress_dialog, container, false);

        titleView = (TextView) view.findViewById(R.id.tvTitle);
        bottomTextView = (TextView) view.findViewById(R.id.tvTextBottom);
        sosTextView = (TextView) view.findViewById(R.id.tvTextBottomSos);
        messageView = (TextView) view.findViewById(R.id.tvText);
        actionButton = (Button) view.findViewById(R.id.btnProgress);
        iconView = (ImageView) view.findViewById(R.id.ivIcon);
        bottomButtonView = (ImageView) view.findViewById(R.id.ivBottomButton);
        progressButtonView = (ImageView) view.findViewById(R.id.ivProgressButton);
        progressView = (CircleProgressView) view.findViewById(R.id.sosProgressSpin);
        progressView.setStrokeWidth(getResources().getDimensionPixelSize(R.dimen.progress_line_size));
        progressView.setOnLongClickListener(null);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement ProgressDialogListener. Any other host fails
        // immediately here with a RuntimeException.
        if (context instanceof ProgressDialogListener) {
            listener = (ProgressDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

            dialogType = getArguments().getInt("param1");
            // Without arguments the fields keep their defaults: type 0 (SOS), not created, id 0.
            missionCreated = getArguments().getBoolean("param2", false);
            missionId = getArguments().getInt("param3");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        com.bitmap.effects.BitmapProcessor.getInstance()
                .a(100)
                .b(Color.parseColor("#6E6F7A"))
                .a(getActivity(), view);

        // Any value other than 1 starts the SOS countdown.
        if (dialogType == 1) {
            showResultState();

        } else {
            startSosTimer();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so later callbacks do not call into a detached activity. The click handler and
        // removeMission check for null.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a running countdown so no further ticks touch the views and no timer-ended request
        // is sent after destruction.
        cancelTimer();
        Log.e("ProgressDialog", "onDestroy");
    }
}
