/*
 * Decides when to ask the user whether they enjoy the app, and leads them through a chain of
 * dialogs based on the answer. attemptToShowPopup checks shouldShow and compares a persisted open
 * counter against mFirstOpenCount; it shows the checking-in dialog only on an exact match. A yes
 * leads to a rate-us dialog and a no leads to a feedback dialog. The counters and the hasRated
 * flag live in one SharedPrefDataStore under a fixed name, while the user's opt-out lives in a
 * separate Prefs store whose name the caller passes. Outcomes go to the optional listener as
 * popupShown, popupNotShown or a category and button-name pair.
 */
package dorrarix.notifications;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import dorrarix.lib.R;
import dorrarix.util.L;
import dorrarix.util.SharedPrefDataStore;

public class CheckingInNotifier implements IUserPreference
{
  /**
   * Fixed store name, so every instance, whatever prefs name it is given, reads and writes the
   * same activityOpenCount, dialogShownCount and hasRated values.
   */
  public static final String DATA_STORE_NAME = "checking-in-notifier-ds";

  /**
   * Open count on which the checking-in dialog appears. The comparison is an exact match, so with
   * the default 10 the dialog is tried only when the stored count is exactly 10.
   */
  protected int mFirstOpenCount = 10;
  protected int mAfterFirstMod = 50;
  /**
   * The don't-show-again checkbox appears once the stored dialog shown count exceeds this value.
   * With the default 1 it is hidden on the first and second showings (counts 0 and 1) and visible
   * from the third (count 2).
   */
  protected int mShowShowAgainCBCount = 1;
  protected int mOldUserRand = 10;
  /**
   * Optional; every callback site checks for null before calling it.
   */
  protected CheckingInNotiferListener mListener;

  protected SharedPrefDataStore mDataStore;
  protected Prefs mPrefs;

  public CheckingInNotifier(Context ctx, CheckingInNotiferListener listener, String prefsDataStoreName)
  {
    mListener = listener;

    mDataStore = new SharedPrefDataStore(ctx, DATA_STORE_NAME);
    mPrefs = new Prefs(ctx, prefsDataStoreName);
  }

  public CheckingInNotifier(Context ctx, CheckingInNotiferListener listener, int firstOpenCount, int afterFirstMod, int showShowAgainCount, String prefsDataStoreName)
  {
    // Runs the three-argument constructor first so both stores exist, then overwrites the default
    // thresholds.
    this(ctx, listener, prefsDataStoreName);

    mFirstOpenCount = firstOpenCount;
    mAfterFirstMod = afterFirstMod;
    mShowShowAgainCBCount = showShowAgainCount;
  }

  /**
   * Call once per activity open. The stored count only advances while shouldShow is true, so it
   * freezes once the user rates or opts out. Example with mFirstOpenCount 10: a stored 10 with
   * showNonRatedPopup false reports popupNotShown and returns before the increment, leaving 10 so
   * a later call can still show. A later call with true shows the dialog and stores 11, after
   * which the count never matches again.
   */
  public void attemptToShowPopup(Context ctx, String appName, boolean showNonRatedPopup)
  {
    if (shouldShow())
    {
      int activityOpenCount = getAcitivtyOpenCount();
      // When this number is matched and the user has not rated, show the popup
      if (activityOpenCount == mFirstOpenCount)
      {
        if (!showNonRatedPopup)
        {
          if (mListener != null)
            mListener.popupNotShown();
          // Returning here skips the increment below, which keeps the count on the matching value.
          return;
        }

        showPopup(ctx, appName);
      }
      else
      {
        if (mListener != null)
          mListener.popupNotShown();
      }

      activityOpenCount++;

      saveAcitivtyOpenCount(activityOpenCount);
    }
    else
    {
      if (mListener != null)
        mListener.popupNotShown();
    }
  }

  /**
   * Builds the checking-in dialog from the message-and-checkbox layout and wires its yes, no and
   * cancel handlers to the follow-up dialogs and the listener. It then records one more showing.
   */
  protected void showPopup(final Context ctx, String appName)
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setTitle(R.string.checking_in_title);

    // Read before the dialog is shown, so the value saved at the end is exactly one more per call.
    int dialogShownCount = getDialogShownCount();

    LayoutInflater layoutInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    LinearLayout view = (LinearLayout) layoutInflater.inflate(R.layout.dialog_message_and_checkbox, null);

    String message = "\n" + ctx.getString(R.string.checking_in_message_emoji) + "\n\n";
    message += ctx.getString(R.string.checking_in_message) + " " + appName + "?\n";
    TextView messageView = (TextView) view.findViewById(R.id.message);
    messageView.setText(message);

    alertDialogBuilder.setView(view);

    CheckBox dialogCheckbox = (CheckBox) view.findViewById(R.id.checkbox);

    if (getDialogShownCount() > mShowShowAgainCBCount)
    {
      dialogCheckbox.setText(R.string.checking_in_dont_show_again_message);
      dialogCheckbox.setVisibility(View.VISIBLE);
      dialogCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
      {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
        {
          // Ticking the box writes false to notificationsEnabled in mPrefs, which shouldShow
          // reads, so later attemptToShowPopup calls stop counting. Unticking it writes true
          // again.
          mPrefs.setNotificationsEnabled(!isChecked);
        }
      });
    }
    else
    {
      dialogCheckbox.setVisibility(View.GONE);
    }

    // The checking-in dialog itself sets no flag on yes or no; hasRated changes only through the
    // follow-up dialog that opens here.
    alertDialogBuilder.setNegativeButton(ctx.getString(R.string.checking_in_no), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        showNotEnjoyingDialog(ctx);

        if (mListener != null)
          mListener.buttonClicked("checking-in", "enjoying-no");

        dialog.dismiss();
      }
    });

    alertDialogBuilder.setPositiveButton(ctx.getString(R.string.checking_in_yes), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        showRateUsDialog(ctx);

        if (mListener != null)
          mListener.buttonClicked("checking-in", "enjoying-yes");

        dialog.dismiss();
      }
    });

    // Cancelling records nothing in the store; only the listener hears of it.
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        if (mListener != null)
          mListener.buttonClicked("checking-in", "enjoying-cancelled");
      }
    });

    AlertDialog checkingInDialog = alertDialogBuilder.create();
    checkingInDialog.setCanceledOnTouchOutside(true);
    checkingInDialog.show();

    if (mListener != null)
      mListener.popupShown();

    saveDialogShownCount(dialogShownCount + 1);
  }

  /**
   * Asks for a store review. Writing a review or cancelling sets hasRated, which stops later
   * popups through shouldShow. No thanks only sets possiblyNegative, which shouldShow does not
   * consult.
   */
  protected void showRateUsDialog(final Context ctx)
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setMessage("\n" + ctx.getString(R.string.rate_us_message_emoji) + "\n\n" + ctx.getString(R.string.rate_us_message) + " " + ctx.getString(R.string.heart_icon) + "\n");
    alertDialogBuilder.setTitle(R.string.rate_us_title);
    alertDialogBuilder.setNegativeButton(ctx.getString(R.string.no_thanks), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        if (mListener != null)
          mListener.buttonClicked("checking-in", "rate-us:no");

        mDataStore.putBoolean("possiblyNegative", true);
        dialog.dismiss();
      }
    });
    alertDialogBuilder.setPositiveButton(ctx.getString(R.string.write_review), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        // Stored before launching the store, so the prompt ends even when no app handles
        // market: URIs.
        mDataStore.putBoolean("hasRated", true);

        // Built from this app's own package name so the store opens this app's listing.
        Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());
        try
        {
          ctx.startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        catch (ActivityNotFoundException e)
        {
          // A missing store app is only logged, and the listener still receives rate-us:yes.
          L.e("No activity found to open store link");
        }

        if (mListener != null)
          mListener.buttonClicked("checking-in", "rate-us:yes");

        dialog.dismiss();
      }
    });
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        if (mListener != null)
          mListener.buttonClicked("checking-in", "rate-us:cancelled");
        mDataStore.putBoolean("hasRated", true);
      }
    });

    AlertDialog rateUsDialog = alertDialogBuilder.create();
    rateUsDialog.setCanceledOnTouchOutside(true);
    rateUsDialog.show();
  }

  /**
   * Offers the user a way to send feedback. The no button, the yes button and cancelling all set
   * hasRated, so the checking-in prompt stops once this dialog is left.
   */
  protected void showNotEnjoyingDialog(final Context ctx)
  {
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);
    alertDialogBuilder.setCancelable(true);
    alertDialogBuilder.setMessage("\n" + ctx.getString(R.string.not_enjoying_message_emoji) + "\n\n" + ctx.getString(R.string.not_enjoying_message) + "\n");
    alertDialogBuilder.setTitle(R.string.not_enjoying_title);
    alertDialogBuilder.setNegativeButton(ctx.getString(R.string.not_enjoying_no), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        dialog.dismiss();

        if (mListener != null)
          mListener.buttonClicked("checking-in", "not-enjoying:no");

        mDataStore.putBoolean("hasRated", true);
      }
    });
    alertDialogBuilder.setPositiveButton(ctx.getString(R.string.not_enjoying_yes), new DialogInterface.OnClickListener()
    {
      public void onClick(DialogInterface dialog, int id)
      {
        // Sending the feedback is left to the listener. With no listener only an error is logged,
        // yet hasRated is still set below.
        if (mListener != null)
          mListener.sendFeedbackClicked();
        else
          L.e("CheckingInDialog listener is null");

        if (mListener != null)
          mListener.buttonClicked("checking-in", "not-enjoying:yes");

        // Don't show again
        mDataStore.putBoolean("hasRated", true);
        dialog.dismiss();
      }
    });
    alertDialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      @Override
      public void onCancel(DialogInterface dialog)
      {
        if (mListener != null)
          mListener.buttonClicked("checking-in", "not-enjoying:cancelled");
        mDataStore.putBoolean("hasRated", true);
      }
    });

    AlertDialog notEnjoyingDialog = alertDialogBuilder.create();
    notEnjoyingDialog.setCanceledOnTouchOutside(true);
    notEnjoyingDialog.show();
  }

  /**
   * Empties only the counter store. The notificationsEnabled preference in mPrefs is untouched, so
   * a user who opted out stays opted out.
   */
  protected void clear()
  {
    mDataStore.clear();
  }

  protected void saveAcitivtyOpenCount(int count)
  {
    mDataStore.putInt("activityOpenCount", count);
  }

  protected int getAcitivtyOpenCount()
  {
    // Zero when never saved, so counting starts at 0.
    return mDataStore.getInt("activityOpenCount", 0);
  }

  protected void saveDialogShownCount(int count)
  {
    mDataStore.putInt("dialogShownCount", count);
  }

  protected int getDialogShownCount()
  {
    return mDataStore.getInt("dialogShownCount", 0);
  }

  /**
   * True only while hasRated is unset or false and notificationsEnabled is true, which is its
   * default.
   */
  protected boolean shouldShow()
  {
    boolean shouldShow;

    shouldShow = !mDataStore.getBoolean("hasRated", false);
    shouldShow &= mPrefs.isNotificationsEnabled();

    return shouldShow;
  }

  /**
   * Passing false lets the prompt run again as far as hasRated is concerned; the open counter is
   * not reset.
   */
  public void saveHasRated(boolean hasRated)
  {
    mDataStore.putBoolean("hasRated", hasRated);
  }

  /**
   * Returns the Prefs built in the constructor; the context argument is not used.
   */
  @Override
  public Prefs getPrefs(Context ctx)
  {
    return mPrefs;
  }

  /**
   * Every buttonClicked call in this class passes the category checking-in with a button name such
   * as enjoying-yes or rate-us:no.
   */
  public interface CheckingInNotiferListener
  {
    public void popupNotShown();

    public void popupShown();

    public void sendFeedbackClicked();

    public void buttonClicked(String category, String buttonName);
  }

  /**
   * Store for the user's opt-out; notificationsEnabled reads as true when it was never set.
   */
  public class Prefs extends SharedPrefDataStore
  {
    public Prefs(Context ctx, String dataStoreName)
    {
      super(ctx, dataStoreName);
    }

    public void setNotificationsEnabled(boolean newValue)
    {
      putBoolean("notificationsEnabled", newValue);
    }

    public boolean isNotificationsEnabled()
    {
      return getBoolean("notificationsEnabled", true);
    }
  }
}
