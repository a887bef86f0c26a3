/*
 * Shows the details of one mission in one of four modes chosen by the "TYPE" intent extra:
 * ongoing, SOS accepted, rating, or finished. onCreate looks the mission up by "MISSION_ID" in the
 * application's cached lists and binds it. It then sets the title and the mode-specific layout
 * through updateTitle and updateForStatus, and also asks the API for the mission with a load
 * callback. All later methods read the mission through the binding, so they depend on setMission
 * having run first. Button listeners start the follow-up actions: call the artisan, open help,
 * send a rating, or cancel by a three-second hold that drives progressAnimator and
 * animationCancelled.
 */
package fr.elrilor.kliner.activities.menu;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.elrilor.kliner.Application;
import fr.elrilor.kliner.MissionDetailBinding;
import fr.elrilor.kliner.R;
import fr.elrilor.kliner.api.ApiRequests;
import fr.elrilor.kliner.model.Mission;
import fr.elrilor.kliner.model.Recurrence;
import fr.elrilor.kliner.util.UiHelper;
import fr.elrilor.kliner.util.ViewHelper;
import fr.elrilor.kliner.view.GaleenCustomShapedImageView;
import fr.elrilor.kliner.view.RecurrenceRow;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MissionDetailActivity extends AppCompatActivity {

  // Display mode from the "TYPE" extra: 1 ongoing, 2 SOS accepted, 3 rating, 4 finished
  int type;
  /**
   * Holds the displayed mission; every helper reads it with binding.getMission(), so none of them
   * may run before a mission is set.
   */
  MissionDetailBinding binding;

  /**
   * Built only by setupProgressAnimation, which runs only for mode 1 missions whose status is not
   * "working"; rejectLongClickListener relies on it existing.
   */
  ValueAnimator progressAnimator;
  /**
   * Stays 0 until a big star is tapped, then holds 1 to 5 taken from that star's tag;
   * validateClickListener refuses to send 0.
   */
  int rating = 0;
  /**
   * Set when a hold is released early. ValueAnimator.cancel() fires onAnimationCancel and then
   * onAnimationEnd, so sendCancelRequest checks this flag to tell a full hold from a cancelled
   * one.
   */
  boolean animationCancelled = false;
  Toolbar toolbar;

  /**
   * Index 0 is Monday through index 6 for Sunday, matching the day switch in fillRecurrenceRows.
   */
  RecurrenceRow[] recurrenceRows = new RecurrenceRow[7];

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    binding = DataBindingUtil.setContentView(this, R.layout.activity_mission_detail);
    // A missing extra falls back to mode 1, the ongoing-mission view.
    this.type = getIntent().getIntExtra("TYPE", 1);
    // -1 marks a missing id, and findMission returns null for it without searching.
    int id = getIntent().getIntExtra("MISSION_ID", -1);

    // Title and layout are set up here only when the mission is already cached locally; otherwise
    // the views stay unbound for now.
    Mission mission = findMission(id);
    if (mission != null) {
      binding.setMission(mission);

      updateTitle();
      updateForStatus();
    }

    // Runs whether or not the cache lookup succeeded, so a fresh copy of the mission is requested
    // every time the screen opens.
    ApiRequests.getMission(id, this, new MissionDetailLoadCallback(this, this), true);

    toolbar = (Toolbar) findViewById(R.id.toolbar);
    // Every mode except rating gets a close icon that acts like back; the rating screen hides the
    // help icon and has no toolbar exit.
    if (type != 3) {
      toolbar.setNavigationIcon(R.drawable.cancel);
      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          onBackPressed();
        }
      });
    } else {
      findViewById(R.id.ivHelp).setVisibility(View.GONE);
    }
  }

  @Override public void onBackPressed() {
    // In rating mode the back key is ignored, so the only way forward from that screen is the
    // validate button.
    if (type != 3) {
      super.onBackPressed();
    }
  }

  /**
   * A long press restarts the hold from the beginning. Cancelling a running animation first resets
   * the bar width and sets animationCancelled, and start() then clears the flag through
   * onAnimationStart.
   */
  View.OnLongClickListener rejectLongClickListener = new View.OnLongClickListener() {
    @Override public boolean onLongClick(View view) {
      if (progressAnimator.isRunning()) {
        progressAnimator.cancel();
      }
      progressAnimator.start();
      return true;
    }
  };

  /**
   * Opens the missions list with missions_type 0 and finishes this screen, so back does not return
   * here.
   */
  View.OnClickListener missionsClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Intent intent = new Intent(MissionDetailActivity.this, MissionsActivity.class);
      intent.putExtra("missions_type", 0);
      startActivity(intent);
      finish();
    }
  };

  /**
   * Dials only when both an artisan and a phone number are known; otherwise the tap does nothing.
   */
  View.OnClickListener callArtisanClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      if (binding.getMission().getArtisan() != null
          && binding.getMission().getArtisan().getPhone() != null) {
        ViewHelper.dialNumber(MissionDetailActivity.this, binding.getMission().getArtisan().getPhone());
      }
    }
  };

  /**
   * Opens WebActivity with missions_type 2 and leaves this screen on the back stack.
   */
  View.OnClickListener helpClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      Intent intent = new Intent(MissionDetailActivity.this, WebActivity.class);
      intent.putExtra("missions_type", 2);
      startActivity(intent);
    }
  };

  /**
   * Sends the selected rating with a callback that receives this activity. With no star picked, a
   * snackbar is shown and nothing is sent.
   */
  View.OnClickListener validateClickListener = new View.OnClickListener() {
    @Override public void onClick(View view) {
      if (rating > 0) {
        ApiRequests.rateMission(binding.getMission().getId(), rating, MissionDetailActivity.this,
            new MissionDetailDismissCallback(MissionDetailActivity.this, MissionDetailActivity.this), true);
      } else {
        UiHelper.showSnackbar(MissionDetailActivity.this, getString(R.string.err_no_rating));
      }
    }
  };

  /**
   * Takes the two target views as parameters so the rating layout can reuse it with its own "Done"
   * views. For "clean" missions it shows hour counts left-aligned; any other mission type gets two
   * fixed SOS acceptance texts, centred.
   */
  private void showWorkHours(TextView tvCleaning, TextView tvIroning) {
    if (binding.getMission().getType().equalsIgnoreCase("clean")) {
      binding.llMissionHours.setGravity(Gravity.LEFT);
      if (binding.getMission().getCleaningHoursCount() != 0) {
        // Whole hours only, otherwise an extra half hour is shown
        if ((int) (binding.getMission().getCleaningHoursCount() * 100 % 100) == 0) {
          tvCleaning.setText(String.format(getString(R.string.cleaning_hours),
              (int) binding.getMission().getCleaningHoursCount()));
        } else {
          tvCleaning.setText(String.format(getString(R.string.cleaning_hours_minutes),
              (int) binding.getMission().getCleaningHoursCount(), 30));
        }
      } else {
        tvCleaning.setText(R.string.no_cleaning_hours);
      }

      if (binding.getMission().getIroningHoursCount() != 0) {
        // Whole hours only, otherwise an extra half hour is shown
        if ((int) (binding.getMission().getIroningHoursCount() * 100 % 100) == 0) {
          tvIroning.setText(String.format(getString(R.string.ironing_hours),
              (int) binding.getMission().getIroningHoursCount()));
        } else {
          tvIroning.setText(String.format(getString(R.string.ironing_hours_minutes),
              (int) binding.getMission().getIroningHoursCount(), 30));
        }
      } else {
        tvIroning.setText(R.string.no_ironing_hours);
      }
    } else {
      binding.llMissionHours.setGravity(Gravity.CENTER);
      tvCleaning.setText(R.string.sos_accept_1);
      tvIroning.setText(R.string.sos_accept_2);
    }
  }

  /**
   * With a nonzero eta, treated as seconds, it shows a relative delay; with eta 0 it shows the
   * given date in the given pattern. Example: eta 5400 gives 90 minutes, so 1 hour and 30 minutes.
   */
  private void showEta(Date date, int eta, String format) {
    if (eta != 0) {
      int totalMinutes = eta / 60;
      int totalHours = totalMinutes / 60;
      int remainingMinutes = totalMinutes % 60;
      binding.tvTimeLeft.setText(String.format(getString(R.string.eta), totalHours, remainingMinutes));
      binding.tvTimeLeftLabel.setText(R.string.will_be_in);
    } else {
      binding.tvTimeLeftLabel.setText(R.string.will_be_at);
      // Uses the device's default locale and time zone.
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      binding.tvTimeLeft.setText(sdf.format(date));
    }
  }

  /**
   * Modes 2 and 3 have fixed titles; other modes map the mission status to a title, and any
   * unknown status falls back to the SOS accepted title.
   */
  final void updateTitle() {
    int titleId;
    if (type == 2) {
      titleId = R.string.title_sos_accepted;
    } else if (type == 3) {
      titleId = R.string.title_rate_mission;
    } else {
      switch (binding.getMission().getStatus()) {
        case "new":
          titleId = R.string.title_mission_new;
          break;
        case "assigned":
          titleId = R.string.title_mission_accepted;
          break;
        case "no_answer":
          titleId = R.string.title_mission_no_answer;
          break;
        case "working":
          titleId = R.string.title_mission_working;
          break;
        case "closed":
          titleId = R.string.title_mission_finished;
          break;
        case "canceled":
          titleId = R.string.title_mission_canceled;
          break;
        default:
          titleId = R.string.title_sos_accepted;
      }
    }
    ((TextView) findViewById(R.id.tvTitle)).setText(titleId);
  }

  /**
   * Configures visibility, texts and listeners for the current mode on top of the bound layout;
   * showWorkHours, showMessage and the star helpers do the shared parts.
   */
  final void updateForStatus() {
    // A mission without an artisan, e.g. unanswered or canceled, shows no rating.
    if (!binding.getMission().getStatus().equalsIgnoreCase("new")) {
      // Avatar, date labels and the artisan rating are filled only once the mission has left
      // "new".
      loadArtisanAvatar();

      updateDateLabels();

      Mission mission = binding.getMission();
      // Locale.US fixes the decimal separator in the rating text. A missing artisan, or a rating
      // of -1 or lower, shows the no-rating string.
      binding.tvArtisanRating.setText(
          mission.getArtisan() != null && mission.getArtisan().getRating() > -1 ?
              String.format(Locale.US, getString(R.string.artisan_rating), mission.getArtisan().getRating())
              :
              getString(R.string.no_rating));
    }

    switch (type) {
      // Ongoing mode: hides stars and the extra section, then picks the contact and bottom-button
      // behaviour from the status.
      case 1:
        binding.starsLL.setVisibility(View.GONE);
        binding.llMissionExtra.setVisibility(View.GONE);
        showWorkHours(binding.tvHoursCleaning, binding.tvHoursIroning);

        // The recurrence icon appears if the mission is flagged recurrent or its parent has at
        // least one recurrence; the rows are filled before the icon becomes clickable.
        if (binding.getMission().getRecurrent() || isRecurrent(binding.getMission())) {
          initRecurrenceRows();
          binding.ivRecurrent.setVisibility(View.VISIBLE);
          binding.ivRecurrent.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
              showRecurrences();
            }
          });
        }

        if (!binding.getMission().getStatus().equalsIgnoreCase("new")) {
          showArtisanContact();
        } else {
          showNoArtisan();
        }

        // A mission in progress can no longer be cancelled, so the bottom button becomes a help
        // link and the cancellation-charge notice is hidden.
        if (binding.getMission().getStatus().equalsIgnoreCase("working")) {
          binding.btnProgress.setText(R.string.need_help);
          binding.btnProgress.setOnClickListener(helpClickListener);
          binding.ivBottomButton.setBackgroundResource(R.drawable.delete_btn);
          binding.tvCancelCharge.setVisibility(View.GONE);
        } else {
          // The long-press listener uses progressAnimator, and the next line creates it before any
          // press can reach the listener.
          binding.btnProgress.setOnLongClickListener(rejectLongClickListener);
          setupProgressAnimation();
          binding.btnProgress.setText(R.string.reject_mission_in_3_sec);
          binding.tvCancelCharge.setVisibility(View.VISIBLE);
        }
        break;

      // SOS accepted mode: hides the address, stars and progress button, relabels the card
      // section, and sends "continue" to the missions list.
      case 2:
        binding.starsLL.setVisibility(View.GONE);

        showWorkHours(binding.tvHoursCleaning, binding.tvHoursIroning);

        binding.hLine.setVisibility(View.VISIBLE);
        binding.tvAddress.setVisibility(View.GONE);
        binding.tvAddressLb.setVisibility(View.GONE);
        binding.tvCardLb.setText(R.string.title_card_for_use);

        binding.rlProgressButton.setVisibility(View.GONE);

        binding.btnContinueOrder.setOnClickListener(missionsClickListener);
        break;

      // Rating mode: hides mission data, shows the rating header, the artisan's name and the hours
      // done, and turns the bottom button into validate.
      case 3:
        binding.rlProgressButton.setVisibility(View.GONE);

        binding.llCardInUse.setVisibility(View.GONE);
        binding.llMissionData.setVisibility(View.GONE);
        binding.starsLL.setVisibility(View.GONE);

        binding.tvArtisanRating.setVisibility(View.GONE);

        binding.btnContinueOrder.setText(R.string.btn_validate);
        binding.btnContinueOrder.setOnClickListener(validateClickListener);

        binding.tvRateTitle.setVisibility(View.VISIBLE);
        binding.llRateHeader.setVisibility(View.VISIBLE);
        binding.llRateHours.setVisibility(View.VISIBLE);
        if (binding.getMission().getArtisan() != null) {
          String lname;
          if (binding.getMission().getArtisan().getLastname() == null
              || binding.getMission().getArtisan().getLastname().isEmpty()) {
            lname = "";
          } else {
            // Reduces the last name to its first letter plus a period; an empty or null last name
            // leaves only the first name and a trailing space.
            lname = binding.getMission().getArtisan().getLastname().substring(0, 1) + ".";
          }
          binding.tvNote.setText(binding.getMission().getArtisan().getFirstname() + " " + lname);
          binding.tvNote.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.black));
        } else {
          binding.tvNote.setText("");
        }

        showWorkHours(binding.tvHoursCleaningDone, binding.tvHoursIroningDone);

        binding.llRateData.setVisibility(View.VISIBLE);
        setupBigStarClicks();
        break;

      // Finished mode: the bottom button becomes help and the progress button is hidden.
      case 4:
        if (!binding.getMission().getStatus().equalsIgnoreCase("closed")) {
          // The extra section stays visible only for missions that closed normally.
          binding.llMissionExtra.setVisibility(View.GONE);
        }

        switch (binding.getMission().getStatus()) {
          case "no_answer":
            showMessage(R.string.no_response_msg);
            break;
          case "canceled":
            showMessage(R.string.canceled_msg);
            break;
          // Any status other than no answer or canceled shows the customer's own rating as small
          // stars instead of the artisan's rating.
          default:
            binding.tvNote.setVisibility(View.VISIBLE);
            binding.tvNote.setText(R.string.your_note);
            binding.starsLL.setVisibility(View.VISIBLE);
            binding.tvArtisanRating.setVisibility(View.GONE);
            updateSmallStars();
            break;

        }

        showWorkHours(binding.tvHoursCleaning, binding.tvHoursIroning);

        binding.btnContinueOrder.setText(R.string.need_help);
        binding.btnContinueOrder.setBackgroundResource(R.drawable.delete_btn);
        binding.btnContinueOrder.setOnClickListener(helpClickListener);
        binding.rlProgressButton.setVisibility(View.GONE);

        binding.tvCardLb.setText(R.string.title_card_for_use_details);
        break;
    }

  }

  /**
   * Used for "new" missions, where no artisan exists yet: hides the call button and shows the
   * waiting message.
   */
  private void showNoArtisan() {
    binding.btnContinueOrder.setVisibility(View.GONE);
    showMessage(R.string.no_artisan_msg);
  }

  private void showArtisanContact() {
    // 0 asks showMessage to restore the card and avatar blocks instead of showing a message.
    showMessage(0);

    binding.tvNote.setVisibility(View.VISIBLE);
    binding.tvNote.setText(R.string.note);

    binding.btnContinueOrder.setVisibility(View.VISIBLE);
    binding.btnContinueOrder.setText(R.string.call_artisan);
    binding.btnContinueOrder.setBackgroundResource(R.drawable.button_call);
    binding.btnContinueOrder.setOnClickListener(callArtisanClickListener);
  }

  /**
   * A nonzero string id hides the card and avatar blocks and reuses tvRateTitle as a coloured
   * message with fixed top and bottom margins; 0 hides the message and brings the blocks back.
   */
  private void showMessage(int msgId) {
    if (msgId != 0) {
      binding.llCardInUse.setVisibility(View.GONE);
      binding.llArtisanAvatar.setVisibility(View.GONE);
      binding.tvRateTitle.setVisibility(View.VISIBLE);
      binding.tvRateTitle.setText(msgId);
      binding.tvRateTitle.setTextColor(android.support.v4.content.ContextCompat.getColor(this, R.color.colorPrimary));
      ((ViewGroup.MarginLayoutParams) binding.tvRateTitle.getLayoutParams()).setMargins(0,
          getResources().getDimensionPixelSize(R.dimen.message_margin_new_mission), 0,
          getResources().getDimensionPixelSize(R.dimen.message_margin_new_mission));
    } else {
      binding.tvRateTitle.setVisibility(View.GONE);
      binding.llCardInUse.setVisibility(View.VISIBLE);
      binding.llArtisanAvatar.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Opens the recurrence overlay, removes the toolbar icon and changes the title. The overlay's
   * button undoes all three, calling updateTitle to restore the title from mode and status.
   */
  final void showRecurrences() {
    findViewById(R.id.ivBuffer).setVisibility(View.INVISIBLE);
    toolbar.setNavigationIcon(null);
    ((TextView) findViewById(R.id.tvTitle)).setText(R.string.details_recurrences_title);
    binding.llSelectRecurrences.setVisibility(View.VISIBLE);

    binding.btnSelectRecurrences.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        findViewById(R.id.ivBuffer).setVisibility(View.GONE);
        binding.llSelectRecurrences.setVisibility(View.GONE);
        toolbar.setNavigationIcon(R.drawable.cancel);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            onBackPressed();
          }
        });
        updateTitle();
      }
    });
  }

  /**
   * Rows are looked up by id and their click listeners cleared, so the week view is display only;
   * the loop order has no effect.
   */
  private void initRecurrenceRows() {

    recurrenceRows[0] = (RecurrenceRow) findViewById(R.id.rMon);
    recurrenceRows[1] = (RecurrenceRow) findViewById(R.id.rTue);
    recurrenceRows[2] = (RecurrenceRow) findViewById(R.id.rWed);
    recurrenceRows[3] = (RecurrenceRow) findViewById(R.id.rThu);
    recurrenceRows[4] = (RecurrenceRow) findViewById(R.id.rFri);
    recurrenceRows[5] = (RecurrenceRow) findViewById(R.id.rSat);
    recurrenceRows[6] = (RecurrenceRow) findViewById(R.id.rSun);

    for (int i = recurrenceRows.length - 1; i >= 0; i--) {
      recurrenceRows[i].setOnClickListener(null);
    }

    fillRecurrenceRows();
  }

  /**
   * Each recurrence's startAt is read as "HH?mm" by position, for example "09:30" gives hour 9 and
   * minute 30. A non-numeric part is logged and becomes 0, and a day name outside the seven
   * lowercase English names is skipped.
   */
  private void fillRecurrenceRows() {
    if (isRecurrent(binding.getMission())) {
      for (Recurrence recurrence : binding.getMission().getParent().getRecurrences()) {
        String startAt = recurrence.getStartAt();

        int hour, minute;
        try {
          hour = Integer.parseInt(startAt.substring(0, 2));
        } catch (NumberFormatException ex) {
          Log.e("Hours", startAt);
          ex.printStackTrace();
          hour = 0;
        }

        try {
          minute = Integer.parseInt(startAt.substring(3, 5));
        } catch (NumberFormatException ex) {
          Log.e("Minutes", startAt);
          ex.printStackTrace();
          minute = 0;
        }

        int row = -1;
        switch (recurrence.getDay()) {
          case "monday":
            row = 0;
            break;
          case "tuesday":
            row = 1;
            break;
          case "wednesday":
            row = 2;
            break;
          case "thursday":
            row = 3;
            break;
          case "friday":
            row = 4;
            break;
          case "saturday":
            row = 5;
            break;
          case "sunday":
            row = 6;
            break;
        }

        if (row != -1) {
          recurrenceRows[row].setTime(hour, minute);
        }
      }
    }
  }

  /**
   * True only when the mission has a parent whose recurrence list is non-null and non-empty.
   */
  public static boolean isRecurrent(Mission mission) {
    return mission.getParent() != null
        && mission.getParent().getRecurrences() != null
        && mission.getParent().getRecurrences().size() > 0;
  }

  /**
   * Fills the date labels per mode; modes 1 and 2 go through showEtaLabel, modes 3 and 4 show a
   * dd/MM/yyyy end date.
   */
  private void updateDateLabels() {
    switch (type) {
      case 1:
        if (binding.getMission().getStatus().equalsIgnoreCase("working")) {
          binding.tvTimeLeftLabel.setText(R.string.is_actually);
          binding.tvTimeLeft.setText(R.string.present);
        } else {
          showEtaLabel();
          // For assigned missions this replaces the label showEta set: cleaning missions say "will
          // be at", others "will be in", whichever time format was chosen.
          if (binding.getMission().getStatus().equalsIgnoreCase("assigned")) {
            if (binding.getMission().getType().equalsIgnoreCase("clean")) {
              binding.tvTimeLeftLabel.setText(R.string.will_be_at);
            } else {
              binding.tvTimeLeftLabel.setText(R.string.will_be_in);
            }
          }
        }
        break;
      case 2:
        showEtaLabel();
        binding.tvTimeLeftLabel.setText(R.string.will_be_in);
        break;
      case 3:
        // The rating screen shows the end date in tvPrice; with no end date that view keeps its
        // bound value.
        if (binding.getMission().getEndedAt() != null) {
          SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
          binding.tvPrice.setText(sdf.format(binding.getMission().getEndedAt()));
        }
        break;
      case 4:
        // The end date is preferred over the cancellation date; with neither, the labels are left
        // as bound.
        Date date = null;
        if (binding.getMission().getEndedAt() != null) {
          date = binding.getMission().getEndedAt();
        } else if (binding.getMission().getCanceledAt() != null) {
          date = binding.getMission().getCanceledAt();
        }

        if (date != null) {
          binding.tvTimeLeftLabel.setText(R.string.finished_at);
          SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
          binding.tvTimeLeft.setText(sdf.format(date));
        }
        break;
    }
  }

  /**
   * A positive eta with a known expected arrival shows that arrival as an absolute time; without
   * an arrival it shows a relative delay. With no positive eta, the intervention date is used, and
   * if that is missing too the labels stay unchanged.
   */
  private void showEtaLabel() {
    if (binding.getMission().getEta() != null && binding.getMission().getEta() > 0) {
      int eta = binding.getMission().getEta();

      if (binding.getMission().getExpectedArrivalAt() != null) {
        // Arrival more than 12 hours away: show the full date
        if (eta > 12 * 60 * 60) {
          showEta(binding.getMission().getExpectedArrivalAt(), 0, "dd/MM/yyyy à HH'h'mm");
        } else {
          showEta(binding.getMission().getExpectedArrivalAt(), 0, "HH'h'mm");
        }
      } else {
        showEta(null, eta, null);
      }
    } else if (binding.getMission().getInterventionAt() != null) {
      showEta(binding.getMission().getInterventionAt(), 0, "dd/MM/yyyy à HH'h'mm");
    }
  }

  /**
   * Mode 2 uses the artisan's rating cast to int, so 4.7 becomes 4 stars; other modes use the
   * mission's own rate. Star i is filled when i is at most the rate, so a rate of 3 fills stars 1
   * to 3.
   */
  private void updateSmallStars() {
    ImageView[] stars =
        new ImageView[] { binding.star1, binding.star2, binding.star3, binding.star4, binding.star5 };
    int rate = 0;

    if (type == 2) {
      if (binding.getMission().getArtisan() != null) {
        rate = (int) binding.getMission().getArtisan().getRating();
      }
    } else {
      rate = binding.getMission().getRate();
    }

    for (int i = 1; i < 6; ++i) {
      if (i <= rate) {
        stars[i - 1].setImageResource(R.drawable.small_star);
      } else {
        stars[i - 1].setImageResource(R.drawable.small_empty_star);
      }
    }
  }

  /**
   * Each big star carries its 1-based position as a tag, so one listener shape serves all five and
   * writes that position into rating.
   */
  private void setupBigStarClicks() {
    ImageView[] stars =
        new ImageView[] { binding.star1b, binding.star2b, binding.star3b, binding.star4b, binding.star5b };

    for (int i = 0; i < 5; ++i) {
      stars[i].setTag(i + 1);
      stars[i].setOnClickListener(new View.OnClickListener() {
        @Override public void onClick(View view) {
          rating = (Integer) view.getTag();
          updateBigStars();
        }
      });
    }
  }

  /**
   * Redraws from rating: tapping the fourth star fills stars 1 to 4 and empties the fifth.
   */
  final void updateBigStars() {
    ImageView[] stars =
        new ImageView[] { binding.star1b, binding.star2b, binding.star3b, binding.star4b, binding.star5b };

    for (int i = 1; i < 6; ++i) {
      if (i <= rating) {
        stars[i - 1].setImageResource(R.drawable.big_filled_star);
      } else {
        stars[i - 1].setImageResource(R.drawable.big_empty_star);
      }
    }
  }

  // The button must stay pressed for the whole animation, releasing it cancels
  private void setupProgressAnimation(){
    // The animated value is a pixel width capped at progress_btn_width and applied to the progress
    // overlay on each frame.
    progressAnimator = ValueAnimator.ofInt(getResources().getDimensionPixelSize(R.dimen.progress_btn_width));
    progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override public void onAnimationUpdate(ValueAnimator valueAnimator) {
        // Checked every frame: as soon as the button is released, the animation is cancelled,
        // which resets the width and marks the hold as cancelled.
        if (binding.btnProgress.isPressed()) {
          int val = (Integer) valueAnimator.getAnimatedValue();
          ViewGroup.LayoutParams layoutParams = binding.ivProgressButton.getLayoutParams();
          layoutParams.width = val;
          binding.ivProgressButton.setLayoutParams(layoutParams);
          binding.ivProgressButton.requestLayout();
        } else {
          progressAnimator.cancel();
        }
      }
    });
    progressAnimator.addListener(new Animator.AnimatorListener() {
      @Override public void onAnimationStart(Animator animator) {
        // Clears a flag left by an earlier released hold, so a later full hold can still reach
        // sendCancelRequest.
        animationCancelled = false;
      }

      @Override public void onAnimationEnd(Animator animator) {
        // Also called after cancel(), since cancelling ends the animation too; sendCancelRequest
        // relies on animationCancelled to ignore that case.
        sendCancelRequest();
      }

      @Override public void onAnimationCancel(Animator animator) {
        ViewGroup.LayoutParams layoutParams = binding.ivProgressButton.getLayoutParams();
        // Collapses the progress overlay so a new hold starts from an empty bar.
        layoutParams.width = 0;
        binding.ivProgressButton.setLayoutParams(layoutParams);
        animationCancelled = true;
      }

      @Override public void onAnimationRepeat(Animator animator) {
      }
    });
    // A linear 3000 ms run with no repeats, matching the three-second reject label.
    progressAnimator.setDuration(3000);
    progressAnimator.setRepeatCount(0);
    progressAnimator.setInterpolator(new LinearInterpolator());
  }

  /**
   * Sends the cancellation only when the hold reached the end without being cancelled, passing a
   * refresh callback that receives this activity.
   */
  final void sendCancelRequest() {
    if (!animationCancelled) {
      ApiRequests.cancelMission(binding.getMission().getId(), this,
          new MissionDetailRefreshCallback(this, this), true);
    }
  }

  /**
   * Mode 4 searches the completed missions and every other mode the in-progress ones; an id of -1
   * or no match returns null.
   */
  public Mission findMission(int missionId) {
    if (missionId != -1) {
      Iterable<Mission> missions = type != 4 ?
          Application.getInstance().getMissionInProgress()
          :
          Application.getInstance().getMissionCompleted();

      for (Mission mission : missions) {
        if (mission.getId() == missionId) {
          return mission;
        }
      }
    }
    return null;
  }

  /**
   * Loads the avatar only when an artisan with an avatar exists, resized to the avatar dimensions
   * and centre-cropped. The current drawable serves as placeholder and the app icon is shown on
   * error.
   */
  public void loadArtisanAvatar(){
    if (binding.getMission().getArtisan() != null && binding.getMission().getArtisan().getAvatar() != null) {
      int w = getResources().getDimensionPixelSize(R.dimen.avatar_artisan_width);
      int h = getResources().getDimensionPixelSize(R.dimen.avatar_artisan_height);
      GaleenCustomShapedImageView img = (GaleenCustomShapedImageView) findViewById(R.id.imageView);
      Picasso.with(this)
          .load(binding.getMission().getArtisan().getAvatar())
          .resize(w, h)
          .centerCrop()
          .error(R.mipmap.icon)
          .placeholder(img.getDrawable())
          .into(img);
    }
  }
}
