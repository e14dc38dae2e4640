/*
 * Turns a handler name and feed URL into an instance of the class registered for that name, and
 * starts that handler's screen. Every CreateHandler overload ends in the Uri form, which looks the
 * trimmed name up in REGISTRY, builds the class through its public no-argument constructor, and
 * sets the name and feed on it. navigate asks getIntent for an intent to getTargetActivityClass
 * that carries the handler itself as a Parcelable extra, and shows a toast when there is no
 * intent. The receiving side rebuilds the handler through CREATOR. writeToParcel and
 * readFromParcel must list their fields in the same order.
 */
package com.lanmetra.thechurchapp.handlers.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.lanmetra.thechurchapp.FragmentHostActivity;
import com.lanmetra.thechurchapp.R;
import com.lanmetra.thechurchapp.TheChurchApp;
import com.lanmetra.thechurchapp.dataObjects.Header;
import com.lanmetra.util.ConnectivityUtil;
import com.lanmetra.util.StringUtils;

import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A handler that opens a screen. The registry maps each JSON "handler" string to its class;
 * a handler travels to its screen as a Parcelable extra.
 */
public class NavigationHandler extends ActionHandler implements Parcelable {

    private static final String TAG = "NavigationHandler";
    /** The intent extra that carries the handler to its host activity. */
    public static final String EXTRA_HANDLER = "navigationHandler";
    /** The extra of a notification's launch intent that holds its actions as a JSON array. */
    public static final String EXTRA_ACTIONS = "actions";

    /**
     * Handler string → class name under this app's package. Names keep each area's handler out of
     * this class's own dependencies; a class that can't be loaded gives no handler.
     */
    private static final Map<String, String> REGISTRY = new HashMap<>();

    static {
        // Several names share a class: "grid" and "list" both give a TableHandler, and "detail"
        // and "mediaDetail" both give a MediaDetailHandler. A name registered twice keeps only the
        // later class, because HashMap.put replaces the earlier entry.
        register("app", "handlers.app.AppHandler");
        register("appDetail", "handlers.appDetail.AppDetailHandler");
        register("authDebug", "handlers.internal.auth.AuthDebugHandler");
        register("bible", "handlers.bible.BibleHandler");
        register("blockPage", "handlers.blockPage.BlockPageHandler");
        register("browser", "handlers.browser.BrowserHandler");
        register("chat", "handlers.chat.ChatHandler");
        register("debug", "handlers.debug.DebugHandler");
        register("detail", "handlers.detail.MediaDetailHandler");
        register("dynamicMedia", "handlers.dynamicMedia.DynamicMediaHandler");
        register("eventDetail", "handlers.eventDetail.EventDetailHandler");
        register("email", "handlers.system.EmailHandler");
        register("externalBrowser", "handlers.browser.ExternalBrowserHandler");
        register("feedback", "handlers.feedback.FeedbackHandler");
        register("giving", "handlers.giving.GivingHandler");
        register("grid", "handlers.table.TableHandler");
        register("groups", "handlers.groups.GroupsHandler");
        register("home", "handlers.home.HomeHandler");
        register("inbox", "handlers.inbox.InboxHandler");
        register("inboxDetail", "handlers.inbox.InboxDetailHandler");
        register("internalBrowser", "handlers.browser.InternalBrowserHandler");
        register("list", "handlers.table.TableHandler");
        register("locations", "handlers.location.LocationsHandler");
        register("mediaDetail", "handlers.detail.MediaDetailHandler");
        register("mediaDownloads", "media.MediaDownloadsHandler");
        register("mediaList", "handlers.mediaList.MediaListHandler");
        register("nativeShell", "handlers.nativeShell.NativeShellHandler");
        register("phone", "handlers.system.PhoneHandler");
        register("note", "handlers.notes.NoteHandler");
        register("notes", "handlers.notes.NoteListHandler");
        register("playAudio", "handlers.playlist.PlaylistHandler");
        register("schedule", "handlers.schedule.ScheduleHandler");
        register("search", "handlers.search.SearchHandler");
        register("settings", "handlers.settings.SettingsHandler");
        register("share", "handlers.sharing.ShareHandler");
        register("subtabs", "handlers.subtabs.SubtabsHandler");
        register("test", "handlers.test.TestHandler");
    }

    private static void register(String handlerName, String className) {
        // Class names are relative to the app package, so "handlers.home.HomeHandler" is stored as
        // "com.lanmetra.thechurchapp.handlers.home.HomeHandler".
        REGISTRY.put(handlerName, "com.lanmetra.thechurchapp." + className);
    }

    /**
     * Starts as Undefined. The subclasses shown (HomeHandler, PlaylistHandler) set their own type
     * in their constructors.
     */
    protected HandlerType type = HandlerType.Undefined;
    @Expose
    public String theme;
    /**
     * This field initializer calls an overridable method. A subclass's override therefore runs
     * before that subclass's own fields are initialized, so the override can only return a value
     * that does not depend on them.
     */
    @Expose
    public HeaderStyle topBarStyle = getDefaultTopBarStyle();
    public HeaderStyle customTopBarStyle = HeaderStyle.NONE;
    @Expose
    public PresentationStyle presentationStyle = PresentationStyle.DEFAULT;
    @Expose
    public Header header;
    private String title;
    private boolean external;

    public NavigationHandler() {
    }

    // region creation

    /** The handler registered under the name, or null for an unknown name. */
    public static NavigationHandler CreateHandler(String handlerName, Uri feed) {
        // A null name gives null. Surrounding spaces are ignored, so " home " finds the "home"
        // entry.
        String className = handlerName == null ? null : REGISTRY.get(handlerName.trim());
        if (className == null) {
            return null;
        }
        try {
            // getConstructor() finds only a public no-argument constructor. A class that is
            // missing, has no such constructor, or whose constructor throws ends in the catch
            // below, which returns null.
            NavigationHandler handler = (NavigationHandler) Class.forName(className).getConstructor().newInstance();
            // Stores the trimmed name, so a handler that goes through the parcel looks up the same
            // registry key again.
            handler.handlerName = handlerName.trim();
            handler.feedUri = feed;
            return handler;
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "cannot create " + className, e);
            return null;
        }
    }

    public static NavigationHandler CreateHandler(String handlerName, String url) {
        // A null URL still gives a handler, with a null feed. Any other string is parsed and
        // passed through normalizeUri first.
        return CreateHandler(handlerName, url != null ? ConnectivityUtil.normalizeUri(Uri.parse(url)) : null);
    }

    public static NavigationHandler CreateHandler(String handlerName, URL url) {
        return CreateHandler(handlerName, url != null ? url.toString() : null);
    }

    public static NavigationHandler CreateHandler(JsonObject json) {
        // Takes the handler name and URL from the JSON object's JSON_KEY_HANDLER and JSON_KEY_URL
        // members.
        return CreateHandler(StringUtils.getString(json, JSON_KEY_HANDLER), StringUtils.getString(json, JSON_KEY_URL));
    }

    /** The handlers a deep link describes, or null when it describes none. */
    public static List<ActionHandler> getSapHandlersFromUri(Uri uri) {
        // A null Uri, or one that createSapActionItem rejects, gives null. Otherwise the result is
        // a one-element list that Collections.singletonList makes unmodifiable.
        ActionHandler handler = uri != null ? ActionHandler.createSapActionItem(uri) : null;
        return handler != null ? Collections.singletonList(handler) : null;
    }

    /** The first handler of the actions a notification's launch intent carries, or null. */
    public static ActionHandler getSapHandlerFromIntent(Intent intent) {
        String actions = intent != null ? intent.getStringExtra(EXTRA_ACTIONS) : null;
        return actions != null ? ActionHandler.CreateHandler(actions) : null;
    }

    /** Queues handlers for MainActivity, which opens them once its tabs are ready. */
    public static void queueSapHandlers(List<? extends ActionHandler> handlers) {
        // Appends to the app-wide static pendingHandlers, so handlers queued from anywhere stay
        // there until they are consumed.
        TheChurchApp.pendingHandlers.addAll(handlers);
    }

    public static void queueSapHandler(ActionHandler handler) {
        TheChurchApp.pendingHandlers.add(handler);
    }

    // endregion

    // region navigation

    public static void navigate(String handlerName, String url, Context context) {
        // An unknown or null name still ends in the content-unavailable toast, with no extra
        // intent flags.
        navigateOrShowError(CreateHandler(handlerName, url), context, R.string.error_content_is_unavailable, 0);
    }

    public static void navigate(NavigationHandler handler, Context context) {
        // A null handler is ignored with no message, unlike in navigateOrShowError.
        if (handler != null) {
            handler.navigate(context);
        }
    }

    public static void navigateOrShowError(NavigationHandler handler, Activity activity) {
        navigateOrShowError(handler, activity, R.string.error_content_is_unavailable, 0);
    }

    /**
     * An errorMessageId of 0 suppresses the toast in both branches, because showError checks for
     * it.
     */
    public static void navigateOrShowError(NavigationHandler handler, Context context, int errorMessageId, int flags) {
        if (handler != null) {
            handler.navigate(context, errorMessageId, flags);
        } else {
            showError(context, errorMessageId);
        }
    }

    /** Opens the handler, logging under the caller's tag when there is none. */
    public static void loadHandler(String tag, NavigationHandler handler, Context context) {
        if (handler == null) {
            Log.w(tag, "no handler to load");
            return;
        }
        handler.navigate(context);
    }

    private static void showError(Context context, int errorMessageId) {
        // Nothing is shown for a null context or a message id of 0.
        if (context != null && errorMessageId != 0) {
            Toast.makeText(context, errorMessageId, Toast.LENGTH_SHORT).show();
        }
    }

    public void navigate(Context context) {
        navigate(context, R.string.error_content_is_unavailable, 0);
    }

    /** Starts the handler's screen with the intent flags, or shows the error message when it has none. */
    public void navigate(Context context, int errorMessageId, int flags) {
        // The base getTargetActivityClass always returns FragmentHostActivity, so only a subclass
        // whose target class is null reaches the error branch.
        Intent intent = getIntent(context);
        if (intent == null) {
            showError(context, errorMessageId);
            return;
        }
        // The caller's flags are added first. A context that is not an Activity, such as the
        // application context, must also start the activity in a new task, or Android refuses the
        // start.
        intent.addFlags(flags);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public Intent getIntent(Context context) {
        Class<?> target = getTargetActivityClass();
        // The extra holds this handler as a Parcelable. The opened screen gets a copy rebuilt
        // through CREATOR, not this object.
        return target == null ? null : new Intent(context, target).putExtra(EXTRA_HANDLER, this);
    }

    public Class<?> getTargetActivityClass() {
        return FragmentHostActivity.class;
    }

    /** Buttons open their handler outside the current tab. */
    public void forceExternal() {
        external = true;
    }

    public boolean onActionItemClicked(int itemId) {
        return false;
    }

    // endregion

    // region screen

    public HandlerFragment getFragment() {
        // With no fragment, onParseCompleted and loadDataFailed skip their UI step entirely.
        return null;
    }

    public void resetFragment() {
    }

    public HeaderStyle getDefaultTopBarStyle() {
        return HeaderStyle.DEFAULT;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    protected void onParseCompleted() {
        super.onParseCompleted();
        // Content is shown only while the fragment's activity is alive. Otherwise the parsed data
        // is kept but not displayed.
        HandlerFragment fragment = getFragment();
        if (fragment != null && fragment.isActivityContextAlive()) {
            fragment.initializeContent();
            fragment.showContent();
        }
    }

    @Override
    public void loadDataFailed(FeedError error) {
        super.loadDataFailed(error);
        HandlerFragment fragment = getFragment();
        // Errors likewise reach only a live fragment. The super call runs first in every case.
        if (fragment != null && fragment.isActivityContextAlive()) {
            fragment.showError(error);
        }
    }

    // endregion

    // region Parcelable

    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        theme = in.readString();
        // Enum.valueOf throws on a null or unknown name, so every string read here has to be the
        // name() that writeToParcel wrote.
        topBarStyle = HeaderStyle.valueOf(in.readString());
        customTopBarStyle = HeaderStyle.valueOf(in.readString());
        presentationStyle = PresentationStyle.valueOf(in.readString());
        title = in.readString();
        // The boolean travels as an int, with 1 for true and 0 for false.
        external = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must exactly match readFromParcel: theme, the top bar style, the
        // custom top bar style, the presentation style, title, then the external flag.
        super.writeToParcel(out, flags);
        out.writeString(theme);
        out.writeString(topBarStyle.name());
        out.writeString(customTopBarStyle.name());
        out.writeString(presentationStyle.name());
        out.writeString(title);
        out.writeInt(external ? 1 : 0);
    }

    /**
     * Typed to the base class, so every registered subclass goes through this one creator and gets
     * its real class back.
     */
    public static final Parcelable.Creator<NavigationHandler> CREATOR = new NavigationHandlerCreator();

    /** Reads the handler name and feed URL, creates the registered class, then lets it read the rest. */
    public static class NavigationHandlerCreator implements Creator<NavigationHandler> {

        @Override
        public NavigationHandler createFromParcel(Parcel source) {
            // The first two strings are the handler name and the feed URL. They are read here,
            // before readFromParcel, so the writing side must put them first.
            String handlerName = source.readString();
            String feedUrl = source.readString();
            // For example, the name "home" gives a new HomeHandler. The URL passes through
            // normalizeUri again on the way in.
            NavigationHandler handler = CreateHandler(handlerName, feedUrl);
            if (handler == null) {
                // An unregistered name gives a plain handler, so the parcel is still read whole.
                handler = new NavigationHandler();
                handler.handlerName = handlerName;
            }
            // The concrete instance reads the rest of the parcel through its own readFromParcel
            // override.
            handler.readFromParcel(source);
            return handler;
        }

        @Override
        public NavigationHandler[] newArray(int size) {
            return new NavigationHandler[size];
        }
    }

    // endregion
}
