/*
 * Generic message screen. readExtras fills the title, the message and an optional next screen from
 * the launching intent. onCreate shows them with an OK button, and back navigation goes to the
 * same next screen when one is set. The message extra can be a localization key or literal text.
 */
package fr.vallaro.mwallet;

import android.content.Intent;
import android.os.Bundle;

import app.recipient.AppUtils;
import app.config.LocaleManager;

import fr.vallaro.ui.TextViewMessage;
import fr.vallaro.ui.listener.IntentClickListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class showing a generic warning with a title and basic message.
 *
 */
public class Warning extends BaseActivity
{

    private static Logger log = LoggerFactory.getLogger(Warning.class);

    private TextViewMessage messageText;

    private Class nextTarget = null;
    private int nextTargetFlags = 0;

    private String title = "";
    private String message = "";

    /**
     * The message is resolved in steps. A missing or empty extra becomes the unknown_error_message
     * key. The text is then passed to localize, and a non-null result that differs from it
     * replaces it. If it is still the unknown key, a built-in English sentence is used. A literal
     * text, such as the one built by LocaleDownloadActivity, is kept whenever localize returns it
     * unchanged.
     */
    private void readExtras(Intent intent)
    {
        title = getIntent().hasExtra("vallaro.extra.warning.title") ?
                intent.getStringExtra("vallaro.extra.warning.title")
                : LocaleManager.getInstance().localize("warningtitle");

        if ( getIntent().hasExtra("vallaro.extra.warning.message") )
        {
            message = intent.getStringExtra("vallaro.extra.warning.message");
        }

        if ( message == null || "".equals(message))
        {
            message = "unknown_error_message";
        }

        if ( message != null )
        {
            String localized = LocaleManager.getInstance().localize(message);
            if ( localized != null && !message.equals((localized)) )
            {
                message = localized;
            }

            if ( "unknown_error_message".equals(message) )
            {
                message = "An unknown error occured. If the problem persists, contact the platform administrator.";
            }
        }

        if ( getIntent().hasExtra("vallaro.extra.warning.next_target") )
        {
            nextTarget = (Class) intent.getSerializableExtra("vallaro.extra.warning.next_target");
        }

        if ( getIntent().hasExtra("vallaro.extra.warning.next_target_flags") )
        {
            // Flags default to 0, in which case the next intent keeps its default flags.
            nextTargetFlags = intent.getIntExtra("vallaro.extra.warning.next_target_flags", 0);
        }

        log.debug("{} - {} - {}", title, message, nextTarget);
    }

    /**
     * With a next target, starts it, applying the stored flags only when they are non-zero, then
     * finishes; without one, it just finishes.
     */
    @Override
    public void onBackPressed()
    {
        if ( nextTarget != null )
        {
            final Intent intent = new Intent(
                    getApplicationContext(), /* Current context */
                    nextTarget /* Next Activity */);

            if ( nextTargetFlags != 0 )
            {
                intent.setFlags(nextTargetFlags);
            }

            startActivity(intent);
        }

        finish();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        readExtras(getIntent());

        showToast(title);

        // Add the message
        messageText = new TextViewMessage(this);
        messageText.setMessage(message);
        messageText.setId(AppUtils.generateViewId());
        addView(messageText);

        // The OK button gets the same intent that back navigation would use, or null when no next
        // target was given.
        Intent intent = null;
        if ( nextTarget != null )
        {
            intent = new Intent(
                    getApplicationContext(), /* Current context */
                    nextTarget /* Next Activity */);

            if ( nextTargetFlags != 0 )
            {
                intent.setFlags(nextTargetFlags);
            }

            addRightButton(
                    LocaleManager.getInstance().localize("button_ok"),
                    new IntentClickListener(this, intent));
        }
        else
        {
            addRightButton(
                    LocaleManager.getInstance().localize("button_ok"),
                    new IntentClickListener(this, null));
        }
    }

    @Override
    public void onPageSelected(int page)
    {
        // Nothing
    }
}
