/*
 * Runs a scripted single sign-on inside an in-app WebView. It takes an authenticator, shared
 * account or account from the launching intent and reads that holder's JSON instruction text. It
 * fills the %username%, %password%, %otp% and %serviceUrl% placeholders, then parses the text with
 * Gson into a start URL and an ordered instruction list. The URL loads with cookies and cache
 * cleared, and the first finished page load runs instruction 0. After that, each instruction
 * reports its index through onFinishedInstruction or onRepeatInstruction, which advances or
 * re-runs the chain. The field lastInstruction, shared with the page callback, decides whether a
 * page load restarts the chain.
 */
package com.fenvedex.saaspass.controlers.sso.instructions;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;

import com.google.gson.Gson;
import com.fenvedex.saaspass.R;
import com.fenvedex.saaspass.controlers.Connection;
import com.fenvedex.saaspass.db.preferences.TempPublicServicePref;
import com.fenvedex.saaspass.enums.AuthenticatorInstructionsType;
import com.fenvedex.saaspass.enums.LoginType;
import com.fenvedex.saaspass.model.Account;
import com.fenvedex.saaspass.model.Authenticator;
import com.fenvedex.saaspass.model.SharedAccounts;
import com.fenvedex.saaspass.model.xmpp.nodes.PublicServices;

import java.util.List;

/**
 * Implements InstructionFinish so the instruction objects it starts can hand control back with the
 * index they just completed.
 */
public class OpenInBrowserActivity extends AppCompatActivity implements InstructionFinish {

    private Authenticator authenticator;
    private SharedAccounts sharedAccounts;
    private Account account;
    private WebView webView;
    /**
     * Holds the instruction JSON, first as fetched and then with placeholders replaced, until Gson
     * parses it; null or the literal "null" means nothing is loaded.
     */
    private String bodyResponse;
    private PublicServices pubs;
    /**
     * Index of the instruction most recently started by a callback. It stays 0 until instruction 0
     * reports back, and that is what lets onPageFinished start the chain.
     */
    private int lastInstruction;
    private List<ModelInstruction.Instructions> instructionList;
    private ModelInstruction instructionSet;
    private String username;
    private String password;
    private String otp;

    public static final String RESPONSE_URL = "url";
    public static final String EXTRA_PUBLIC_SERVICE = "EXTRA_PUBLIC_SERVICE";
    public static final String EXTRA_AUTHENTICATOR_DETAIL = "EXTRA_AUTHENTICATOR_DETAIL";
    public static final String EXTRA_SHARED_ACCOUNT_DETAIL = "EXTRA_SHARED_ACCOUNT_DETAIL";
    public static final String EXTRA_ACCOUNT_TOTP = "EXTRA_ACCOUNT_TOTP";
    public static final String EXTRA_ACCOUNT_DETAIL = "EXTRA_ACCOUNT_DETAIL";
    private GenericInstructions jsInterface;
    /**
     * Start URL taken from the parsed instructions and also used by the share menu item; it stays
     * empty when no instructions were parsed.
     */
    String url = "";
    /**
     * Incremented by each AD_P run and each untyped generic login; AD_P only executes while it is
     * 0.
     */
    private int counter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.open_in_browser_layout);
        webView = (WebView) findViewById(R.id.webViewBrowser);
        // The launching intent must carry extras, because getExtras() returns null when there are
        // none.
        authenticator = getIntent().getExtras().getParcelable(EXTRA_AUTHENTICATOR_DETAIL);
        sharedAccounts = (SharedAccounts) getIntent().getExtras().getParcelable(
                EXTRA_SHARED_ACCOUNT_DETAIL);
        account = (Account) getIntent().getExtras().getParcelable(EXTRA_ACCOUNT_DETAIL);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // The title uses the first non-null holder in the order authenticator, shared account,
            // account; the same precedence decides credentials and instructions below.
            if (authenticator != null) {
                setTitle(Html.fromHtml("<small>" + authenticator.getAppName() + "</small>"));
            } else if (sharedAccounts != null) {
                setTitle(Html.fromHtml("<small>" + sharedAccounts.getAppName() + "</small>"));
            } else if (account != null) {
                setTitle(Html.fromHtml("<small>" + account.getAppName() + "</small>"));
            }

            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        if (authenticator != null) {
            username = authenticator.getUsername();
            password = authenticator.getPassword();

            // Only AUTHENTICATOR-type entries read a one-time code from the intent. Other types
            // get an empty string, so %otp% is replaced with nothing rather than left in the text.
            if (authenticator.getAccountType().equals(LoginType.AUTHENTICATOR.name())) {
                otp = getIntent().getStringExtra(EXTRA_ACCOUNT_TOTP);
            } else {
                otp = "";
            }

            if (authenticator.getPublicService(this) != null) {
                bodyResponse = authenticator.getPublicService(this).getSsoAndroidInstructions();
            } else {
                // Without a public service, the instructions come from the temporary preference,
                // which is cleared at once so they are used a single time.
                bodyResponse = TempPublicServicePref.with(this).getTempPublicServiceInstructions();
                TempPublicServicePref.with(this).clearAll();
                if (authenticator.getServiceUrl() != null) {
                    bodyResponse = bodyResponse.replaceAll("%serviceUrl%", authenticator.getServiceUrl());
                }
            }

        } else if (sharedAccounts != null) {
            username = sharedAccounts.getUsername();
            password = sharedAccounts.getPassword();
            // For shared accounts the code is always read from the intent and is null when the
            // extra is absent; the null branches below then leave %otp% untouched.
            otp = getIntent().getStringExtra(EXTRA_ACCOUNT_TOTP);
            bodyResponse = sharedAccounts.getPublicService(this).getSsoAndroidInstructions();

        } else if (account != null) {
            username = account.getUsername();
            password = account.getPassword();
            // An account with no public service leaves bodyResponse null, so no WebView setup or
            // load happens.
            if (account.getPublicService(this) != null) {
                bodyResponse = account.getPublicService(this).getSsoAndroidInstructions();
            }
        }
        if (bodyResponse != null) {
            if (!bodyResponse.equals("null")) {
                if (authenticator != null) {
                    if (authenticator.getServiceUrl() != null && authenticator.getServiceUrl().length() > 0) {
                        // otp is null here only when an AUTHENTICATOR-type entry was launched
                        // without the code extra. For example, the text "u=%username%&c=%otp%"
                        // becomes "u=alice&c=%otp%".
                        if (otp == null) {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password)
                                    .replaceAll("%serviceUrl%", authenticator.getServiceUrl());
                        } else {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password).replaceAll("%otp%", otp)
                                    .replaceAll("%serviceUrl%", authenticator.getServiceUrl());
                        }

                    } else {
                        if (otp == null) {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password);
                        } else {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password).replaceAll("%otp%", otp);
                        }
                    }

                } else if (sharedAccounts != null) {
                    // The service URL is substituted only when it is non-empty; otherwise any
                    // %serviceUrl% placeholder remains in the instructions.
                    if (sharedAccounts.getServiceUrl() != null && sharedAccounts.getServiceUrl().length() > 0) {
                        if (otp != null) {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password).replaceAll("%otp%", otp)
                                    .replaceAll("%serviceUrl%", sharedAccounts.getServiceUrl());
                        } else {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password)
                                    .replaceAll("%serviceUrl%", sharedAccounts.getServiceUrl());
                        }

                    } else {
                        if (otp != null) {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password).replaceAll("%otp%", otp);
                        } else {
                            bodyResponse = bodyResponse.replace("%username%", username)
                                    .replace("%password%", password);
                        }
                    }

                } else if (account != null) {
                    // Account instructions receive only username and password, so %otp% and
                    // %serviceUrl% stay as written whichever branch runs.
                    if (account.getPsUrl() != null && account.getPsUrl().length() > 0) {
                        bodyResponse = bodyResponse.replace("%username%", username)
                                .replace("%password%", password);
                    } else {
                        bodyResponse = bodyResponse.replace("%username%", username)
                                .replace("%password%", password);
                    }
                }
                Gson gson = Connection.getGson();
                // Parsing happens after substitution, so the credentials already sit inside the
                // instruction data fields that the instruction objects later read.
                instructionSet = gson.fromJson(bodyResponse, ModelInstruction.class);
                url = instructionSet.getUrl();
                instructionList = instructionSet.getInstructions();

                // Despite its name, this call also configures the WebView and starts the first
                // page load.
                clearCashData(url);
            }
        }
    }

    /**
     * This method clear cash from activity WebView, sets it up and loads the url
     *
     * @param url
     */
    private void clearCashData(String url) {
        // Built with this activity and the WebView, then exposed to page JavaScript under
        // GenericInstructions.JS_INTERFACE.
        jsInterface = new GenericInstructions(OpenInBrowserActivity.this, OpenInBrowserActivity.this, webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Both interfaces are registered before loadUrl, so scripts on the first page can already
        // reach them by name.
        webView.addJavascriptInterface(jsInterface, GenericInstructions.JS_INTERFACE);
        webView.addJavascriptInterface(new WaitObjectInstruction(this, this), WaitObjectInstruction.JS_INTERFACE);
        webView.setWebViewClient(new Callback());
        webView.getSettings().setBuiltInZoomControls(true);

        // Cookies and cache are wiped before loading, so the scripted login starts with no
        // leftover session state from earlier visits.
        CookieSyncManager.createInstance(this);
        CookieManager.getInstance().removeAllCookie();
        webView.clearCache(true);
        WebSettings webSettings = webView.getSettings();
        // Stops the WebView from storing the form values that the instructions fill in.
        webSettings.setSaveFormData(false);
        webView.loadUrl(url);

        // Password saving is turned off only on API 18 and below.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            webSettings.setSavePassword(false);
        }
        webView.setWebViewClient(new Callback());
    }

    /**
     * Page-load listener that starts the instruction chain.
     */
    public class Callback extends WebViewClient {

        @Override
        public void onPageStarted(WebView webView, String url, Bitmap favicon) {
            super.onPageStarted(webView, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.e("URL", url);
            // Instruction 0 runs on any finished load while lastInstruction is 0. Once instruction
            // 0 reports back, lastInstruction becomes 1 or more, and later loads, such as those
            // after a submit, no longer restart the chain.
            if (lastInstruction == 0) {
                doSinchronizedInstruction(instructionList, 0);
            }
        }
    }

    @Override
    public void onFinishedInstruction(final int index) {
        // Advances to the next instruction. For example, with 4 instructions, finishing index 3
        // calls with 4, which equals the size and ends the chain.
        int i = index + 1;
        lastInstruction = i;
        doSinchronizedInstruction(instructionList, i);
    }

    @Override
    public void onRepeatInstruction(final int index) {
        // Runs the same index again. A repeat of index 0 resets lastInstruction to 0, so the next
        // page load also starts instruction 0.
        lastInstruction = index;
        doSinchronizedInstruction(instructionList, index);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The home arrow finishes this activity instead of calling navigateUp.
                finish();
                break;

            case R.id.action_share:
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
                // Shares the start URL as plain text, not the page currently shown.
                intent.putExtra(Intent.EXTRA_TEXT, url);
                startActivity(Intent.createChooser(intent, "Share!"));

                break;

            case R.id.action_refresh:

                // Reloading re-runs instruction 0 only if lastInstruction is still 0.
                webView.reload();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // Handling up with parent well.
    public void navigateUp() {
        // Rebuilds the parent back stack when up navigation would leave this task or this activity
        // is the task root; otherwise it returns to the existing parent.
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
            TaskStackBuilder.create(this)
                            .addNextIntentWithParentStack(upIntent).startActivities();

        } else {
            NavUtils.navigateUpTo(this, upIntent);
        }
        // Applies the slide-right transition after either navigation path.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Builds an image share intent for the file "shared.png" in the app's private files directory.
     */
    private Intent createShareIntent() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        Uri uri = Uri.fromFile(getFileStreamPath("shared.png"));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        return shareIntent;
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when no earlier page
        // exists.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This method is for executing instruction, one instruction for particular loading
     * page need to be executed. When some of the instruction finish
     * <code>InstructionFinish #onFinishedInstruction(int)</code> callback is called and next
     * instruction
     * if any will be executed. When instruction is finished index specified for this
     * instruction is passed as an argument. When the instruction has no type the generic
     * login script is executed.
     *
     * @param instructions
     * @param lastInstructionIndex
     */
    private void doSinchronizedInstruction(List<ModelInstruction.Instructions> instructions,
                                           int lastInstructionIndex) {
        try {
            // Reaching the list size ends the chain. If the list is null, the exception is
            // swallowed, the lookup below also fails, the type stays null, and the generic login
            // branch runs.
            if (instructions.size() == lastInstructionIndex) {
                return;
            }
        } catch (Exception ex) {

        }

        String instructionType = null;
        // A new factory is created per call, so each step gets its own instruction object from
        // getInstructions.
        InstructionsFactory instructionsFactory = new InstructionsFactory();
        try {
            instructionType = instructions.get(lastInstructionIndex).getType();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A non-empty type selects a specific instruction, while a missing or empty type falls
        // through to the generic login script.
        if (instructionType != null && instructionType.length() > 0) {
            if (instructionType != null && instructionType.length() > 0) {
                // Each type reads a different data field: REDIRECT uses url, TIME_OUT uses time,
                // and POPULATE_ELEMENT, SUBMIT and WAIT use code.
                if (instructionType.equals(AuthenticatorInstructionsType.REDIRECT.name())) {
                    String url = instructions.get(lastInstructionIndex).data.getUrl();
                    Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                    instruction .doInstruction(webView, url, lastInstructionIndex);
                } else if (instructionType.equals(
                        AuthenticatorInstructionsType.POPULATE_ELEMENT.name())) {
                    String code = instructions.get(lastInstructionIndex).data.getCode();
                    Instructions tmpInstructions = instructionsFactory .getInstructions(this, instructionType);
                    tmpInstructions .doInstruction(webView, code, lastInstructionIndex);
                } else if (instructionType.equals(AuthenticatorInstructionsType.SUBMIT.name())) {
                    String code = instructions.get(lastInstructionIndex).data.getCode();
                    Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                    instruction .doInstruction(webView, code, lastInstructionIndex);
                } else if (instructionType.equals(AuthenticatorInstructionsType.TIME_OUT.name())) {
                    String time = instructions.get(lastInstructionIndex).data.getTime();
                    Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                    instruction .doInstruction(webView, time, lastInstructionIndex);
                } else if (instructionType.equals(AuthenticatorInstructionsType.WAIT.name())) {
                    String code = instructions.get(lastInstructionIndex).data.getCode();
                    Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                    instruction .doInstruction(webView, code, lastInstructionIndex);
                } else if (instructionType.equals(AuthenticatorInstructionsType.SEPARATOR_2FA.name())) {
                    // not execute if it's login item have SEPARATOR_2FA instructions
                    if (authenticator != null) {
                        // Returning here starts nothing and calls no callback, so for login items
                        // the chain stops before any second-factor steps.
                        if (authenticator.getAccountType().equals(LoginType.LOGIN_ITEM.name())) {
                            return;
                        }
                    }
                    if (sharedAccounts != null) {
                        // A shared account that explicitly is not an authenticator also ends the
                        // chain here; a null flag lets the step run.
                        if (sharedAccounts.getIsAuthenticator() != null && !sharedAccounts.getIsAuthenticator()) {
                            return;
                        }
                    }

                    Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                    // The separator step receives an empty string as its data.
                    instruction.doInstruction(webView, "", lastInstructionIndex);
                } else if (instructionType.equals(AuthenticatorInstructionsType.AD_P.name())) {
                    // AD_P runs at most once per activity instance, and after any untyped generic
                    // login it does not run at all. When it is skipped, nothing else is started
                    // from this method.
                    if (counter == 0) {
                        String userName = "";
                        String passowrd = "";
                        // Credentials are read again from the holder, using the same precedence as
                        // onCreate, because this instruction takes them as arguments rather than
                        // from the parsed data.
                        if (authenticator != null) {
                            userName = authenticator.getUsername();
                            passowrd = authenticator.getPassword();
                        } else if (sharedAccounts != null) {
                            userName = sharedAccounts.getUsername();
                            passowrd = sharedAccounts.getPassword();
                        } else if (account != null) {
                            userName = account.getUsername();
                            passowrd = account.getPassword();
                        }
                        counter++;
                        Instructions instruction = instructionsFactory.getInstructions(this, instructionType);
                        instruction.doInstruction(webView, userName, passowrd, otp, lastInstructionIndex);
                    }
                }
            }
        } else {
            try {
                {
                    String userName = "";
                    String passowrd = "";
                    if (authenticator != null) {
                        userName = authenticator.getUsername();
                        passowrd = authenticator.getPassword();
                    } else if (sharedAccounts != null) {
                        userName = sharedAccounts.getUsername();
                        passowrd = sharedAccounts.getPassword();
                    } else if (account != null) {
                        userName = account.getUsername();
                        passowrd = account.getPassword();
                    }
                    // This increment also blocks any later AD_P step.
                    counter++;
                    // A fresh GenericInstructions is used here, separate from the jsInterface
                    // instance registered with the WebView.
                    Instructions instruction = new GenericInstructions(this, this);
                    instruction.doInstruction(webView, userName, passowrd, otp, lastInstructionIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
