/*
 * Connects native game code to Google Play Games services on Android: sign-in, player profiles and
 * recently played players, achievements, real-time multiplayer rooms, saved-game snapshots and an
 * XChkX check. Every result goes back to the game through the native methods declared at the end
 * of the class. The constructor registers the instance as the singleton that Get returns, checks
 * Play services, and builds the sign-in client only when the services are available. Nearly every
 * operation re-reads the last signed-in account and does nothing when there is none. The host
 * activity must forward onActivityResult here so each request code reaches its handler.
 * Multiplayer state (room config, room id, own participant id, participants) is shared by all room
 * callbacks and is cleared together by updateRoom(null).
 */
package melratec.rusdk.rugoogleplay;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import melratec.rusdk.rucore.RuActivityListener;
import melratec.rusdk.rusocial.SocialUser;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.AnnotatedData;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesCallbackStatusCodes;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.InvitationsClient;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.PlayersClient;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationCallback;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.OnRealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateCallback;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.ServerManagedXp;
import com.google.android.vending.licensing.XChkX;
import com.google.android.vending.licensing.XChkXCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Receives activity lifecycle events as an RuActivityListener; only stop, destroy and activity
 * results do real work, and the rest are empty hooks.
 */
public class RuGooglePlay implements RuActivityListener
{
    static public final boolean k_RUSH_RALLY_2_LEGACY = false;

	/**
	 * Set by the constructor, so the most recently constructed instance is the one Get returns;
	 * Get returns null until the first construction.
	 */
	static private RuGooglePlay ms_instance = null;
	static private final String SIGNIN_TAG  = "RuGooglePlay_SignIn";
	static private final String USER_TAG    = "RuGooglePlay_User";
	static private final String MULTI_TAG   = "RuGooglePlay_Multi";
	static private final String SAVED_GAMES_TAG  = "RuGooglePlay_SavedGames";
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult or
	 * onActivityResultMultiplayer; they must stay distinct from each other and from any other
	 * codes the host activity uses.
	 */
	static public  final int MULTI_PLAYER_INVITE_CODE = 105676560;
	static public  final int MULTI_PLAYER_INVITES_LIST = 105676562;
    static public  final int RC_SIGN_IN_CODE = 105676564;
    static private final String SOCIAL_NETWORK = "Google";

    /**
     * Reason codes passed to the native onMatchEvent; leaveMatch forwards its caller's reason
     * unchanged, and stopping the activity uses MATCH_EVT_DISCONNECTED.
     */
    static public final int MATCH_EVT_CREATED= 0;
    static public final int MATCH_EVT_CONNECTED = 1;
    static public final int MATCH_EVT_FAILED = 2;
    static public final int MATCH_EVT_DISCONNECTED= 3;
    static public final int MATCH_EVT_USER_CLOSED = 4;
	
	/**
	 * First argument of the native onInviteMessage: accept is sent when this side joins an
	 * invitation, and show/cancel come from the invitation callback.
	 */
	static public final int MATCH_INVITE_ACCEPT = 0;
	static public final int MATCH_INVITE_SHOW_INVITE = 1;
	static public final int MATCH_INVITE_CANCEL_SHOWN_INVITE = 2;

    /**
     * Request codes for the achievements UI and the player search UI; onActivityResult ignores the
     * result of the first and turns the second into a friends list.
     */
    static public final int RC_ACHIEVEMENT_UI= 105676566;
    static public final int RC_SEARCH_PLAYERS_UI= 105676568;

    /**
     * Stays null when Play services were unavailable at construction, and the sign-in methods then
     * do nothing, so no sign-in callback reaches native code.
     */
    private GoogleSignInClient m_signInClient           = null;
    /**
     * True only from launching the interactive sign-in UI until HandleSignInResult runs; silent
     * sign-in never sets it.
     */
    private boolean m_bConnecting                       = false;
    private Activity m_activity                         = null;

    private boolean m_bIsAvailable                      = false;
    private boolean m_bLicenseInvalid                   = false;
    private boolean m_bDebugLog                         = true;
    /**
     * Guards the one-time setup in OnSignInSucceeded (cloud size fetch, invitation callback
     * registration, activation hint check), so repeated successes do not register again;
     * interactive sign-in, sign-out and failure all clear it.
     */
    private boolean m_bSignedIn                         = false;
    /**
     * Allows one automatic switch from a failed silent sign-in to the interactive UI; only SignOut
     * re-arms it, so later silent failures report SIGN_IN_REQUIRED instead.
     */
    private boolean m_bCanAutoOpenInteractive           = true;
    /**
     * Stays 0 until the asynchronous fetch after sign-in completes, and is reset to 0 on sign-in
     * failure.
     */
    private int     m_iMaxCloudSize                     = 0;

    // multi
    private RoomConfig m_currRoom                       = null;
    private String     m_roomID                         = null;
    /**
     * Holds the player id right after creatOrJoinCurrentRoom and is replaced by the room's
     * participant id in onConnectedToRoom; sendData compares it with participant ids to skip the
     * local player.
     */
    private String     m_myPartId                       = null;
    /**
     * Participants copied from the latest Room update; sendData needs it non-null before it sends
     * anything.
     */
    private ArrayList<Participant> m_participants       = null;

    // LA
    private XChkX m_x = null;
    /**
     * Created together with m_x in createLVL, so both are null until that call.
     */
    private LvLCB m_cb = null;
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Records this instance as the singleton before anything else, so Get works even when the
     * services are unavailable.
     */
    public RuGooglePlay(Activity act)
    {
        ms_instance = this;
        m_activity = act;

        // Turns the availability result into two flags; any other code, such as an update being
        // required, leaves both false and skips creating the sign-in client.
        int iRes = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(act);
        m_bIsAvailable = ( iRes==ConnectionResult.SUCCESS );
        m_bLicenseInvalid = ( iRes==ConnectionResult.LICENSE_CHECK_FAILED );
        if( m_bIsAvailable ) DebugLogInternal(SIGNIN_TAG, "RuGooglePlay is Available!");
        if( m_bLicenseInvalid ) DebugLogInternal(SIGNIN_TAG, "RuGooglePlay License is INVALID!!");

        // Without this client, SignInInteractive and SignInSilent return without calling back, so
        // native code hears nothing about sign-in.
        if( m_bIsAvailable ) createSignInClient();
    }

    static public RuGooglePlay Get()
    {
        return ms_instance;
    }

    public boolean GetIsServiceAvailable()
    {
        return m_bIsAvailable;
    }

    public void EnableDebugLog(boolean enable)
    {
        m_bDebugLog = enable;
    }

    /**
     * Writes at info level with a fixed prefix, and only while EnableDebugLog has not turned it
     * off; logging is on by default.
     */
    public void DebugLogInternal(String tag, String message)
    {
        if( m_bDebugLog )
        {
            Log.i(tag, "RuGooglePlay_Java::" + message);
        }
    }

    /**
     * Builds the games sign-in options with profile, email and the Drive app-folder scope on top
     * of the games defaults; the client is created once and reused for silent, interactive and
     * sign-out calls.
     */
    private void createSignInClient()
    {
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestEmail()
                .requestScopes(Drive.SCOPE_APPFOLDER)
                .build();

        m_signInClient = GoogleSignIn.getClient(m_activity, options);

    }

    /**
     * Modes passed to SignIn by native code; they are compared by value, so their numbers must
     * match the caller's.
     */
    private static final int e_SILENT_ONLY_IF_ALREADY_CONNECTED              = 0;
    private static final int e_SILENTY_CHOOSE_ACCOUNT_IF_FAILS               = 1;
    private static final int e_CHOOSE_ACCOUNT                                = 2;

    /**
     * Chooses a sign-in path: mode 0 tries silently only when an account was signed in before,
     * mode 2 always opens the UI, and every other value, including 1 and out-of-range numbers,
     * tries silently and may fall back to the UI.
     */
    public void SignIn( final int iType )
    {
        // open an account if we were never connected or opened a Selection UI
        if( iType == e_SILENT_ONLY_IF_ALREADY_CONNECTED )
        {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            // When no account was ever signed in, mode 0 ends here and no onSignInResult is sent.
            if ( acc != null )
            {
                SignInSilent(false);
            }
        }
        else if ( iType == e_CHOOSE_ACCOUNT )
        {
            SignInInteractive();
        }
        else
        {
            SignInSilent(true);
        }
    }

    /**
     * Clearing m_bSignedIn first makes OnSignInSucceeded redo its setup for whichever account the
     * user picks; the result comes back through onActivityResult into HandleSignInResult.
     */
    public void SignInInteractive()
    {
        m_bSignedIn = false;
        DebugLogInternal(SIGNIN_TAG, "SignInInteractive\n");
        if( m_signInClient != null )
        {
            Intent intent = m_signInClient.getSignInIntent();
            m_activity.startActivityForResult(intent, RC_SIGN_IN_CODE);
            m_bConnecting = true;
        }
    }

    /**
     * Does nothing when an account exists and setup already ran, so a second silent call after
     * success produces no callback. Otherwise it reports success, or on failure either opens the
     * UI once or reports SIGN_IN_REQUIRED.
     */
    public void SignInSilent( final boolean bCanInteract )
    {
        DebugLogInternal(SIGNIN_TAG, "SignInSilent\n");
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if ( acc == null || !m_bSignedIn )
        {
            if( m_signInClient != null )
            {
                Task<GoogleSignInAccount> task = m_signInClient.silentSignIn();
                // The listener is tied to the activity, so a result that arrives after the
                // activity stops is dropped rather than delivered.
                task.addOnCompleteListener(m_activity, new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(Task<GoogleSignInAccount> task) {
                        if (task.isSuccessful()) {
                            // The signed in account is stored in the task's result.
                            OnSignInSucceeded();
                        }
                        else
                        {
                            // If we attempt silent sign in and it fails try an interactive sign in right away
                            if ( m_bCanAutoOpenInteractive && bCanInteract )
                            {
                                // The flag is cleared after launching, so this attempt opens the
                                // UI and any later silent failure reports SIGN_IN_REQUIRED until
                                // SignOut re-arms it.
                                SignInInteractive();
                                m_bCanAutoOpenInteractive = false;
                            }
                            else
                            {
                                OnSignInFailed( CommonStatusCodes.SIGN_IN_REQUIRED );
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Ignores the result code and reads the outcome from the intent; a cancelled UI shows up as an
     * ApiException whose status code is passed to OnSignInFailed.
     */
    public void HandleSignInResult(int response, Intent data)
    {
        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
        try
        {
            // The account itself is not needed here; getResult is called only to throw
            // ApiException when sign-in failed.
            GoogleSignInAccount result = task.getResult(ApiException.class);
            // Signed in successfully, show authenticated UI.
            OnSignInSucceeded();
        }
        catch (ApiException e)
        {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            int iStatusCode = e.getStatusCode();
            DebugLogInternal(SIGNIN_TAG, "HandleSignInResult:failed code=" + iStatusCode);
            DebugLogInternal(SIGNIN_TAG, "HandleSignInResult:message =" + CommonStatusCodes.getStatusCodeString( iStatusCode));
            OnSignInFailed(iStatusCode);
        }
        // Cleared on both success and failure, so GetIsConnecting drops back to false once the UI
        // result is handled.
        m_bConnecting = false;
    }

    public boolean GetIsConnecting()
    {
        return m_bConnecting;
    }

    /**
     * Based on the cached last account rather than m_bSignedIn, so it can be true before
     * OnSignInSucceeded has run for this session.
     */
    public boolean GetIsConnected()
    {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        return acc != null;
    }

    /**
     * Resets the local flags at once; onSignOutResult runs when the sign-out task completes,
     * whether or not it succeeded.
     */
    public void SignOut()
    {
        m_bSignedIn = false;
        m_bCanAutoOpenInteractive = true;
        if( m_signInClient != null )
        {
            Task<Void> task = m_signInClient.signOut();
            task.addOnCompleteListener(m_activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {
                    onSignOutResult();
                }
            });
        }
    }

    /**
     * Resets the signed-in state and cloud size before notifying native code, so queries made from
     * the callback see the signed-out values.
     */
    public void OnSignInFailed( final int iStatusCode )
    {
        m_bSignedIn = false;
        m_iMaxCloudSize = 0;
        onSignInResult(iStatusCode);
    }

    /**
     * Reports success first and then runs the one-time setup, so native code is notified even when
     * the setup is skipped because m_bSignedIn is already true.
     */
    public void OnSignInSucceeded()
    {
        onSignInResult(CommonStatusCodes.SUCCESS);

        // update saved games meta data
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null && !m_bSignedIn )
        {
            UpdateCloudMaxDataSize();

            // at this point we can also ask if we have an invitation
            m_bSignedIn = true;

            // After registration, incoming and withdrawn invitations reach native code through
            // m_invitationCallbackHandler as onInviteMessage calls.
            InvitationsClient ic = Games.getInvitationsClient( m_activity, acc );
            if( ic != null )
            {
                ic.registerInvitationCallback( m_invitationCallbackHandler );
            }

            // accept an invitation the game was launched with
            GamesClient gc = Games.getGamesClient( m_activity, acc );
            if( gc != null )
            {
                // The activation hint carries an "invitation" parcelable when the game was opened
                // from an invitation; accepting it starts a room join with no further input from
                // the user.
                gc.getActivationHint().addOnSuccessListener( new OnSuccessListener<Bundle>()
                {
                    @Override
                    public void onSuccess( Bundle bundle )
                    {
                        if( bundle != null )
                        {
                            Invitation invitation = bundle.getParcelable("invitation");
                	        if( invitation != null )
                	        {
                    	        acceptInviteToRoom(invitation.getInvitationId());
                	        }
                        }
                    }
                } );
            }
        }
    }

    /**
     * Copies id, display name and hi-res image URI (empty when absent) into a SocialUser tagged
     * with the network name; the last constructor argument is always empty here.
     */
    private SocialUser SocialUserFromPlayer( Player p )
    {
        String s = p.getHiResImageUri() != null ? p.getHiResImageUri().toString() : "";
        String id = p.getPlayerId();
        String name = p.getDisplayName();
        SocialUser su = new SocialUser(id, name, s, SOCIAL_NETWORK, "" );
        return su;
    }

    /**
     * Sends exactly one report per call when the lookup starts: success with the current player
     * plus account email and photo, or failure. With no account or client, the failure is sent
     * right away.
     */
    public void RequestUserProfile()
    {
        boolean bAttempedTask = false;
        final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if ( acc != null )
        {
            PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
            if (playersClient != null)
            {
                bAttempedTask = true;
                playersClient.getCurrentPlayer().addOnCompleteListener( new OnCompleteListener<Player>() {
                    @Override
                    public void onComplete( Task<Player> task )
                    {
                        if ( task.isSuccessful() )
                        {
                            Player player = task.getResult();
                            SocialUser socialUser = SocialUserFromPlayer( player );
                            socialUser.mEmail = acc.getEmail();
                            // Replaces the player picture with the account photo URL, using an
                            // empty string when the account has none.
                            socialUser.mProfilePictureUrl = acc.getPhotoUrl() != null ? acc.getPhotoUrl().toString() : "";
                            onRequestUserSuccess( socialUser );
                        }
                        else
                        {
                            onRequestUserFailure("Account not connected");
                        }
                    }
                });
            }
        }

        // bAttempedTask stays false on both early exits, so a missing account or client still
        // produces the failure callback.
        if (!bAttempedTask)
        {
            onRequestUserFailure("Account not connected");
        }
    }

    /**
     * Loads up to 25 recently played players and reports them as friends; unlike
     * RequestUserProfile, no callback at all is sent when there is no account or client.
     */
    public void RequestFriendProfiles()
    {
        // Currently works with checking which players have been played with recently.
        final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
            if (playersClient != null)
            {
                final int PAGE_SIZE            = 25;
                final boolean FORCE_RELOAD     = false;

                // FORCE_RELOAD false allows cached data to be returned instead of always querying
                // the server.
                Task<AnnotatedData<PlayerBuffer>> task = playersClient.loadRecentlyPlayedWithPlayers( PAGE_SIZE, FORCE_RELOAD );
                task.addOnCompleteListener( new OnCompleteListener<AnnotatedData<PlayerBuffer>>()
                {
                    @Override
                    public void onComplete( Task<AnnotatedData<PlayerBuffer>> task )
                    {
                        if( task.isSuccessful() )
                        {
                            SocialUser[] socialUsers = null;
                            AnnotatedData<PlayerBuffer> playerData = task.getResult();
                            if( playerData != null )
                            {
                                PlayerBuffer buffer = playerData.get();
                                if( buffer != null )
                                {
                                    // The array matches the buffer count, so 3 recent players give
                                    // a 3-element array filled in buffer order.
                                    socialUsers = new SocialUser[ buffer.getCount() ];
                                    for( int i=0; i<buffer.getCount(); i++ )
                                    {
                                        Player p = buffer.get(i);
                                        socialUsers[i] = SocialUserFromPlayer(p);
                                    }
                                    // Released only after every Player has been copied into a
                                    // SocialUser, because buffer entries must not be read after
                                    // release.
                                    buffer.release();
                                }
                            }

                            // A missing result or buffer becomes an empty array, so native code
                            // gets a non-null array on every successful load.
                            if( socialUsers == null )
                            {
                                socialUsers = new SocialUser[0];
                            }

                            onRequestFriendsSuccess(socialUsers);
                        }
                        else
                        {
                            onRequestFriendsFailure("Error requesting friends\n");
                        }
                    }
                } );
            }
        }
    }

    /**
     * Opens the player search UI; the chosen players come back through onActivityResult under
     * RC_SEARCH_PLAYERS_UI and are reported as friends.
     */
    public void SearchForPlayers( )
    {
        try
        {
            final GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            if (acc != null)
            {
                PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
                if( playersClient != null )
                {
                    playersClient.getPlayerSearchIntent().addOnSuccessListener( new OnSuccessListener<Intent>()
                    {
                        @Override
                        public void onSuccess(Intent intent)
                        {
                            m_activity.startActivityForResult(intent, RC_SEARCH_PLAYERS_UI);
                        }
                    } );
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
        }
    }

    /**
     * Unlock the achievement with the given internal ID
     * @param resourceStringID The unique ID string added to this app's string table
     */
    protected void UnlockAchievement(String resourceStringID)
    {
        try
        {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            if (acc != null)
            {
                AchievementsClient ach = Games.getAchievementsClient(m_activity, acc);
                Resources res          = m_activity.getResources();
                String    pkgName      = m_activity.getBaseContext().getPackageName();
                // Looks up a string resource by name; 0 means no such resource exists, and nothing
                // is unlocked then.
                int       res_id       = res.getIdentifier(resourceStringID, "string", pkgName);
                if (res_id != 0)
                {
                    String resStrId = res.getString(res_id);
                    // The unlock task has no listener, so neither success nor failure is reported.
                    ach.unlock(resStrId);
                }
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Brings up the Google Play UI to show achievements
     */
    protected void ShowAchievements()
    {
        try
        {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            if (acc != null)
            {
                AchievementsClient ach = Games.getAchievementsClient(m_activity, acc);
                ach.getAchievementsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
                    @Override
                    public void onSuccess(Intent intent)
                    {
                        // onActivityResult accepts this request code but takes no action on its
                        // result.
                        m_activity.startActivityForResult(intent,RC_ACHIEVEMENT_UI);
                    }
                });
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Empty lifecycle hooks required by RuActivityListener; only stop and destroy do work in this
     * class.
     */
    public void onActivityResume()
    {

    }

    public void onActivitySaveInstanceState(Bundle outState)
    {

    }

    public void onActivityPause()
    {

    }

    /**
     * Returns false, so this class never consumes the back press.
     */
    public boolean onActivityBackPressed()
    {
        return false;
    }

    public void onActivityStart()
    {

    }

    public void onActivityStop()
    {
    	// Stopping the activity leaves an active match, so the other players see this player go.
    	onActivityStopMultiplayer();
    }

    /**
     * Returns true for sign-in, achievements and player search codes; any other code goes to the
     * multiplayer handler, and its return value decides the result.
     */
    public boolean onActivityResult( int request, int resultCode, Intent data )
    {
    	DebugLogInternal(SIGNIN_TAG, "onActivityResult(Req: " + request + ", Res: " + resultCode + ")");
        if( request == RC_SIGN_IN_CODE )
        {
            HandleSignInResult(resultCode, data);
        }
        else if( request == RC_ACHIEVEMENT_UI )
        {

        }
        else if( request == RC_SEARCH_PLAYERS_UI )
        {
            // A cancelled search sends no callback, so native code keeps waiting for a result that
            // never comes.
            if( resultCode == Activity.RESULT_OK )
            {
                // Selected players come back under this extra key and are reported through the
                // same callback as RequestFriendProfiles.
                ArrayList<Player> playersSelected = data.getParcelableArrayListExtra( "player_search_results" );
                if( playersSelected != null )
                {
                    SocialUser[] socialUsers = new SocialUser[ playersSelected.size() ];
                    for( int s=0; s<playersSelected.size(); s++ )
                    {
                        Player p = playersSelected.get(s);
                        socialUsers[s] = SocialUserFromPlayer(p);
                    }

                    onRequestFriendsSuccess( socialUsers );
                }
            }
        }
        else if( onActivityResultMultiplayer( request, resultCode, data ) )
        {
        }
        else
        {
            return false;
        }

        return true;
    }

    /**
     * Calls onDestroy on m_x and drops it, so a later createLVL call builds a new one.
     */
    public void onActivityDestroy()
    {
        if( m_x != null )
        {
            m_x.onDestroy();
            m_x = null;
        }
    }

    
    /**
     * Passes the XChkXCallback calls on to native code: aw to onLAW and dna to onLDNA, each only
     * while the activity exists and is not finishing. responseShouldCheckPolicy is always
     * forwarded, and its native result is returned.
     */
    private class LvLCB implements XChkXCallback
    {
    	@Override
    	public void aw( int reason )
    	{
    		// Skipping the native call for a finishing activity avoids reporting into a game that
    		// is shutting down.
    		if( RuGooglePlay.this.m_activity != null && !RuGooglePlay.this.m_activity.isFinishing() )
            {
    			RuGooglePlay.this.onLAW( reason );
            }
    	}
    	
    	@Override
    	public void dna( int reason )
    	{
    		if( RuGooglePlay.this.m_activity != null && !RuGooglePlay.this.m_activity.isFinishing() )
            {
    			RuGooglePlay.this.onLDNA( reason );
            }
    	}

        @Override
        public int responseShouldCheckPolicy( int responseCode )
        {
            return RuGooglePlay.this.onShouldCheckPolicy(responseCode);
        }
    }
    
    /**
     * Returns null until createLVL has run.
     */
    public LvLCB getCB()
    {
    	return m_cb;
    }
    
    public XChkX getXChkX()
    {
    	return m_x;
    }
    
    /**
     * Builds m_x and m_cb once; later calls are ignored, including their base64 argument.
     */
    public void createLVL(String base64)
    {
    	if( m_x == null )
    	{
    		String deviceId =  Settings.Secure.getString( m_activity.getContentResolver(), Settings.Secure.ANDROID_ID );
    		m_x = new XChkX(
    				m_activity,
    			    new ServerManagedXp(m_activity, new AESObfuscator( SALT, m_activity.getPackageName(), deviceId )),
    			    base64
    		);
    		
    		m_cb = new LvLCB();
    	}
    }

    /**
     * Passes invitations to native code: an arrival sends SHOW_INVITE with the inviter's display
     * name, and a withdrawal sends CANCEL_SHOWN_INVITE with an empty message.
     */
    private InvitationCallback m_invitationCallbackHandler = new InvitationCallback()
    {
        @Override
        public void onInvitationReceived(Invitation invitation )
        {
            onInviteMessage( MATCH_INVITE_SHOW_INVITE, invitation.getInvitationId(), invitation.getInviter().getDisplayName() );
        }

        @Override
        public void onInvitationRemoved( String invitationId )
        {
            onInviteMessage( MATCH_INVITE_CANCEL_SHOWN_INVITE, invitationId, "" );
        }
    };

    /**
     * Handles room lifecycle results: create or join success records the room and reports
     * MATCH_EVT_CREATED, and failure clears all room state and reports MATCH_EVT_FAILED.
     */
    private RoomUpdateCallback m_roomUpdateCallback = new RoomUpdateCallback()
    {
        @Override
        public void onRoomCreated(int statusCode, Room roomObj)
        {
            DebugLogInternal( MULTI_TAG, "onRoomCreated " + statusCode + "\n");
            if( statusCode == GamesCallbackStatusCodes.OK )
            {
                updateRoom(roomObj);
                onMatchEventInternal( MATCH_EVT_CREATED );
            }
            else
            {
                updateRoom( null );
                onMatchEventInternal( MATCH_EVT_FAILED );
            }
        }

        @Override
        public void onJoinedRoom( int statusCode, Room roomObj )
        {
            DebugLogInternal( MULTI_TAG, "onJoinedRoom " + statusCode + "\n");
            if( statusCode == GamesCallbackStatusCodes.OK )
            {
                updateRoom(roomObj);
                // Joining reports the same MATCH_EVT_CREATED code as creating, so native code
                // cannot tell the two apart by event.
                onMatchEventInternal( MATCH_EVT_CREATED );
            }
            else
            {
                updateRoom( null );
                onMatchEventInternal( MATCH_EVT_FAILED );
            }
        }

        @Override
        public void onLeftRoom(int statusCode, String roomId)
        {
            DebugLogInternal( MULTI_TAG, "onLeftRoom " + statusCode + "\n");
            // No event is sent here, because leaveMatch has already reported its own reason before
            // calling leave.
            updateRoom( null );
        }

        @Override
        public void onRoomConnected(int statusCode, Room roomObj)
        {
            DebugLogInternal( MULTI_TAG, "onRoomConnected " + statusCode + "\n");
            if( statusCode == GamesCallbackStatusCodes.OK )
            {
                // Success only refreshes the room; MATCH_EVT_CONNECTED is sent from
                // onConnectedToRoom once the local participant id is known.
                updateRoom( roomObj );
            }
            else
            {
                updateRoom(null);
                onMatchEventInternal( MATCH_EVT_FAILED );
            }
        }
    };

    /**
     * Passes each received payload and its sender's participant id to native code as they are;
     * every room builder attaches this listener.
     */
    OnRealTimeMessageReceivedListener m_messageReceivedHandler = new OnRealTimeMessageReceivedListener() 
    {
		@Override
		public void onRealTimeMessageReceived(RealTimeMessage realTimeMessage)
		{
			byte[] buf = realTimeMessage.getMessageData();
			String sender = realTimeMessage.getSenderParticipantId();
	        onRecieveData(sender, buf);
	    }
	};

    /**
     * Tracks room status: most callbacks just refresh the room id and participants, while connect,
     * disconnect and peer changes also notify native code.
     */
    private RoomStatusUpdateCallback m_RoomStatusCallback = new RoomStatusUpdateCallback()
    {
        @Override
        public void onConnectedToRoom(Room room)
        {
            DebugLogInternal( MULTI_TAG, "onConnectedToRoom\n");

            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            if( acc != null )
            {
                PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
                if (playersClient != null)
                {
                    final Room updateRoom = room;
                    // MATCH_EVT_CONNECTED waits until the current player is known; if the lookup
                    // fails or returns null, no connected event is sent.
                    playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
                    {
                        @Override
                        public void onSuccess(final Player player)
                        {
                            if(player != null)
                            {
                                // The room's participant id is not the player id, so m_myPartId is
                                // switched to the id used by messages and participant lists.
                                m_myPartId = updateRoom.getParticipantId(player.getPlayerId());
                                updateRoom(updateRoom);
                                onMatchEventInternal(MATCH_EVT_CONNECTED);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onDisconnectedFromRoom(Room room)
        {
            DebugLogInternal( MULTI_TAG, "onDisconnectedFromRoom\n");
            // Clears every room field before reporting the disconnect, so native code sees a null
            // player id in the event.
            updateRoom(null);
            onMatchEventInternal( MATCH_EVT_DISCONNECTED );
        }

        @Override
        public void onPeersConnected(Room room, List<String> peers)
        {
        	DebugLogInternal( MULTI_TAG, "onPeersConnected\n");
            updateRoom(room);
        	// Sends one native player event per peer id in the list, in list order.
        	for( String p : peers )
        	{
        		onPlayerEventInternal(p, true);
        	}
        }

        @Override
        public void onPeersDisconnected(Room room, List<String> peers)
        {
        	DebugLogInternal( MULTI_TAG, "onPeersDisconnected\n");
            updateRoom(room);
        	for( String p : peers )
        	{
        		onPlayerEventInternal(p, false);
        	}
        }

        @Override
        public void onPeerDeclined(Room room, List<String> peers)
        {
            DebugLogInternal( MULTI_TAG, "onPeerDeclined\n");
            updateRoom(room);
        }

        @Override
        public void onPeerInvitedToRoom(Room room, List<String> peers)
        {
            DebugLogInternal( MULTI_TAG, "onPeerInvitedToRoom\n");
            updateRoom(room);
        }

        // Only logged; peer disconnects reach native code through onPeersDisconnected.
        @Override
        public void onP2PDisconnected(String participant)
        {
            DebugLogInternal( MULTI_TAG, "onP2PDisconnected\n");
        }

        @Override
        public void onP2PConnected(String participant)
        {
            DebugLogInternal( MULTI_TAG, "onP2PConnected\n");
        	onPlayerEventInternal(participant, true);
        }

        @Override
        public void onPeerJoined(Room room, List<String> peers)
        {
        	// only interested in the lists - debug these mostly
            DebugLogInternal( MULTI_TAG, "onPeerJoined\n");
            updateRoom(room);
        }

        @Override
        public void onPeerLeft(Room room, List<String> peersWhoLeft)
        {
        	// only interested in the lists - debug these mostly
            DebugLogInternal( MULTI_TAG, "onPeerLeft\n");
            updateRoom(room);
        }

        @Override
        public void onRoomAutoMatching(Room room)
        {
            // only interested in the lists - debug these mostly
            DebugLogInternal( MULTI_TAG, "onRoomAutoMatching\n");
            updateRoom(room);
        }

        @Override
        public void onRoomConnecting(Room room)
        {
            // only interested in the lists - debug these mostly
            DebugLogInternal( MULTI_TAG, "onRoomConnecting\n");
            updateRoom(room);
        }
    };

	/**
	 * Player counts include the local player, while auto-match criteria count only opponents, so
	 * both are reduced by one: findMatch(2, 4) asks for 1 to 3 opponents. Returns true once the
	 * request is started; the outcome arrives through the room callbacks.
	 */
	public boolean findMatch( int iMinPlayers, int iMaxPlayers )
	{
        boolean bSuccess = false;

		GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
		if( acc != null )
		{
            DebugLogInternal( MULTI_TAG, "createAutoMatchCriteria(" + (iMinPlayers-1) + "," + (iMaxPlayers-1) + ")\n" );
            // The last argument is the exclusive bitmask; 0 means no role constraints.
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria( iMinPlayers-1, iMaxPlayers-1, 0 );
            RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            // Stored before creation so leaveMatch can pass the config to leave.
            m_currRoom = rtmConfigBuilder.build();

            creatOrJoinCurrentRoom( acc, false );
            bSuccess = true;
		}

        return bSuccess;
	}

    /**
     * Saves the room id and config, clears the state, reports iReason and only then calls leave.
     * Native code therefore sees a null player id, and onLeftRoom later finds nothing left to
     * clear.
     */
    public void leaveMatch( final int iReason )
    {
    	DebugLogInternal( MULTI_TAG, "leaveMatch(" + iReason + ")\n");
    	
        String roomToLeave = m_roomID;
        RoomConfig currConfig = m_currRoom;
        updateRoom(null);
        onMatchEventInternal( iReason );

        // With no room id yet (the leave came before onRoomCreated), leave is not called and only
        // local state is reset.
        if( roomToLeave != null && currConfig != null )
        {
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            if( acc != null )
            {
                Games.getRealTimeMultiplayerClient(m_activity, acc).leave(currConfig, roomToLeave);
            }
        }
    }

    // called from here - internally assisted
    void onMatchEventInternal( final int iReason )
    {
    	// Forwards the current m_myPartId, which is null whenever updateRoom(null) ran first.
    	DebugLogInternal( MULTI_TAG, "onMatchEvent(" + iReason + ")\n");
    	
        onMatchEvent( iReason, m_myPartId );
    }

    // called from here - internally assisted
    void onPlayerEventInternal( String peer, boolean bConnected )
    {
    	DebugLogInternal( MULTI_TAG, "onPlayerEvent(" + peer + "," + (bConnected ? "connected" : "disconnected") + ")\n");
        onPlayerEvent(peer, bConnected);
    }
    
    /**
     * Builds a join config for the invitation and reports MATCH_INVITE_ACCEPT right away, before
     * the join finishes; the join result comes later through onJoinedRoom.
     */
    void acceptInviteToRoom(String invId)
    {
        DebugLogInternal( MULTI_TAG, "Accepting invitation: " + invId);
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            RoomConfig.Builder roomConfigBuilder = makeBasicRoomConfigBuilder();
            roomConfigBuilder.setInvitationIdToAccept(invId);
            m_currRoom = roomConfigBuilder.build();
            creatOrJoinCurrentRoom( acc, true );
            onInviteMessage( MATCH_INVITE_ACCEPT, invId, "" );
        }
    }
    
    /**
     * Copies m_currRoom at call time, so a config set by a later call cannot replace the one in
     * use. It then waits for the current player before calling join or create, and nothing happens
     * if that lookup fails.
     */
    private void creatOrJoinCurrentRoom( GoogleSignInAccount acc, final boolean isJoin )
    {
        PlayersClient playersClient = Games.getPlayersClient(m_activity, acc);
        if (playersClient != null)
        {
            final RoomConfig theRoom    = m_currRoom;
            final GoogleSignInAccount theAcc = acc;
            playersClient.getCurrentPlayer().addOnSuccessListener(new OnSuccessListener<Player>()
            {
                @Override
                public void onSuccess(final Player player)
                {
                    if(player != null)
                    {
                        // The player id is a placeholder here; onConnectedToRoom replaces it with
                        // the room participant id.
                        m_myPartId = player.getPlayerId();
                        if( isJoin )
                        {
                            Games.getRealTimeMultiplayerClient(m_activity, theAcc).join(theRoom);
                        }
                        else
                        {
                            Games.getRealTimeMultiplayerClient(m_activity, theAcc).create(theRoom);
                        }
                    }
                }
            });
        }
    }

	/**
	 * Opens the invitation inbox; a chosen invitation returns under MULTI_PLAYER_INVITES_LIST and
	 * is joined through acceptInviteToRoom.
	 */
	public void showInvitations()
	{
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            Games.getInvitationsClient(m_activity, acc).getInvitationInboxIntent().addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITES_LIST);
                }
            });
        }
	}
	
	/**
	 * Applies the same minus-one conversion as findMatch, so (2, 2) asks for exactly one opponent.
	 * The selection comes back under MULTI_PLAYER_INVITE_CODE, and true means only that the UI
	 * request started.
	 */
	public boolean findMatchInvite( int iMinPlayers, int iMaxPlayers )
    {
        boolean bSuccess = false;

        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            RealTimeMultiplayerClient rtmpc = Games.getRealTimeMultiplayerClient(m_activity, acc);
            rtmpc.getSelectOpponentsIntent( iMinPlayers-1, iMaxPlayers-1 ).addOnSuccessListener(new OnSuccessListener<Intent>()
            {
                @Override
                public void onSuccess(Intent intent)
                {
                    m_activity.startActivityForResult(intent, MULTI_PLAYER_INVITE_CODE);
                }
            });
            bSuccess = true;
        }

        return bSuccess;
    }
	
    /**
     * Creates a room from the opponent picker result: the chosen players are invited, and
     * auto-match criteria are added only when the picker asked for random players. For example min
     * 0 and max 0 gives an invite-only room, and 1 and 2 also fill one or two random slots.
     */
    private void handleSelectPlayersResult(int response, Intent data)
    {
        DebugLogInternal( MULTI_TAG, "handleSelectPlayersResult(" + response + ")\n");

        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            // get the invitee list
            final ArrayList<String> invitees = data.getStringArrayListExtra("players");
            DebugLogInternal(MULTI_TAG, "Invitee count: " + invitees.size());

            // get the automatch criteria
            Bundle autoMatchCriteria = null;
            int minAutoMatchPlayers  = data.getIntExtra("min_automatch_players", 0);
            int maxAutoMatchPlayers  = data.getIntExtra("max_automatch_players", 0);

            if ((minAutoMatchPlayers > 0) || (maxAutoMatchPlayers > 0))
            {
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers, maxAutoMatchPlayers, 0 );
                DebugLogInternal( MULTI_TAG, "Automatch criteria: " + autoMatchCriteria);
            }

            // create room
            DebugLogInternal(MULTI_TAG, "Creating room with params: " + autoMatchCriteria);
            RoomConfig.Builder rtmConfigBuilder = makeBasicRoomConfigBuilder();
            rtmConfigBuilder.addPlayersToInvite(invitees);
            
            if( autoMatchCriteria != null )
            {
            	rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }
            
            m_currRoom = rtmConfigBuilder.build();
            // Always creates rather than joins, because this device is the host of the
            // invitations.
            creatOrJoinCurrentRoom( acc, false );
        }
    }
	
    /**
     * A null or empty partID means everyone. Reliable sends go to each room participant except the
     * local one, one message per recipient, and unreliable sends use the to-others or
     * single-target call. Nothing is sent until both a room id and a participant list exist.
     */
    public void sendData( byte[] data, String partID, boolean bReliable )
    {
    	GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null && m_roomID != null && m_participants != null )
        {
        	boolean bSendToAll = ( partID == null || partID.length() == 0 );
        	if( bReliable )
        	{
        		for( Participant p : m_participants )
                {
        			// The local player is skipped only once m_myPartId holds the room participant
        			// id, which happens in onConnectedToRoom.
        			if( !p.getParticipantId().equals(m_myPartId) )
        			{
        				if( bSendToAll || p.getParticipantId().equals(partID) )
        				{
                            Games.getRealTimeMultiplayerClient(m_activity, acc).sendReliableMessage( data, m_roomID, p.getParticipantId(), m_handleMessageSentCallback);
        				}
        			}
                }
        	}
        	else
        	{
        		if( bSendToAll )
                {
        			Games.getRealTimeMultiplayerClient(m_activity, acc).sendUnreliableMessageToOthers(data, m_roomID);
                }
        		else
        		{
        			Games.getRealTimeMultiplayerClient(m_activity, acc).sendUnreliableMessage(data, m_roomID, partID);
        		}
        	}
        }
    }

	/**
	 * Leaves only when a room exists with more than one participant, reporting
	 * MATCH_EVT_DISCONNECTED through leaveMatch.
	 */
	private void onActivityStopMultiplayer()
	{
        if( m_roomID != null && m_participants.size() > 1 )
        {
            leaveMatch( MATCH_EVT_DISCONNECTED );
        }
	}
	
	/**
	 * Handles the two multiplayer UI results: a cancelled opponent picker reports
	 * MATCH_EVT_FAILED, and an inbox choice joins the selected invitation.
	 */
	private boolean onActivityResultMultiplayer(final int request, final int responseCode, final Intent data)
	{
		DebugLogInternal(MULTI_TAG, "onActivityResultMultiplayer req: " + request + " response " + responseCode + "\n");

        if (request == MULTI_PLAYER_INVITE_CODE)
        {
            if( responseCode != Activity.RESULT_OK )
            {
                // opponent selection was cancelled
                onMatchEventInternal( MATCH_EVT_FAILED );
            }
            else
            {
                handleSelectPlayersResult(responseCode, data);
            }
        }
        else if (request == MULTI_PLAYER_INVITES_LIST)
        {
            if (responseCode == Activity.RESULT_OK)
            {
                // scenario when an invitation was chosen from the invitation inbox
                Invitation inv = data.getExtras().getParcelable("invitation");
                if (inv != null)
                {
                    acceptInviteToRoom( inv.getInvitationId() );
                }
            }
        }
        else
        {
            return false;
        }

        return false;
	}

    /**
     * A null room clears all four fields together. A real room updates only the id and
     * participants and keeps the stored config and participant id, so leaveMatch and sendData
     * still work.
     */
    private void updateRoom(Room room)
    {
        if( room == null )
        {
            m_currRoom = null;
            m_roomID = null;
            m_myPartId = null;
            m_participants = null;
        }
        else
        {
            m_roomID = room.getRoomId();
            m_participants = room.getParticipants();
        }
    }


    /**
     * Attaches the three shared handlers, so auto-match, invite and join rooms all report through
     * the same callbacks and state.
     */
    private RoomConfig.Builder makeBasicRoomConfigBuilder()
    {
        return RoomConfig.builder(m_roomUpdateCallback)
                .setOnMessageReceivedListener(m_messageReceivedHandler)
                .setRoomStatusUpdateCallback(m_RoomStatusCallback);
    }


    // game specific - save games implementation so our C++ can use

    public native byte[] onSnapshotResolve(byte[] localData, byte[] conflictingData );
    /**
     * Returns 0 until UpdateCloudMaxDataSize finishes, and again after a sign-in failure.
     */
    public int GetCloudMaxDataSize()
    {
        return m_iMaxCloudSize;
    }

    /**
     * Fetches the maximum snapshot size without blocking; a failed or throwing fetch is ignored
     * and leaves the previous value.
     */
    private void UpdateCloudMaxDataSize()
    {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            // start loading meta
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc );
            snapshotsClient.getMaxDataSize().addOnCompleteListener(new OnCompleteListener<Integer>()
            {
                @Override
                public void onComplete(Task<Integer> task)
                {
                    try
                    {
                        if (task != null && task.isSuccessful())
                        {
                            m_iMaxCloudSize = task.getResult();
                            DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.getMaxDataSize returned " + m_iMaxCloudSize);
                        }
                    }
                    catch( Exception e )
                    {
                    }
                }
            });
        }
    }

    /**
     * Caps how many times ProcessSnapshotDataOrConflicts calls itself when resolves keep producing
     * new conflicts.
     */
    private static final int MAX_SNAPSHOT_RESOLVE_RETRIES = 10;

    /**
     * Native-facing entry point: a load started here always reports back through onSnapshotLoaded
     * with bCallback true, with a null snapshot when the save cannot be opened.
     */
    private void RequestSnapshot( final String saveName )
    {
        DebugLogInternal(SAVED_GAMES_TAG, "RuGooglePlay_RequestSnapshot");
        RequestSnapshotInternal( saveName, true );
    }

    /**
     * Opens the named save, creating it if absent, and sends the result to onSnapshotLoaded with
     * the given bCallback. With no account, nothing happens and no callback is sent.
     */
    private void RequestSnapshotInternal( final String saveName, final boolean bCallback )
    {
        DebugLogInternal(SAVED_GAMES_TAG, "RuGooglePlay_RequestSnapshotInternal");
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc );

            final boolean bNewIfNotExists = true;
            // Manual resolution makes open return conflicts to this class, so native code can
            // merge both versions instead of the library choosing one.
            int conflictResolutionPolicy = SnapshotsClient.RESOLUTION_POLICY_MANUAL;
            snapshotsClient.open( saveName, bNewIfNotExists, conflictResolutionPolicy )
                    .addOnFailureListener(new OnFailureListener()
                    {
                        @Override
                        public void onFailure(Exception e)
                        {
                            DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.open onFailure, Error while opening Snapshot." + e.getMessage() );
                            onSnapshotLoaded( null, saveName, bCallback );
                        }
                    })
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Integer>() {
                        @Override
                        public Integer then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
                        {
                            DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.open started continuation task");
                            // task.getResult throws if the open failed; the catch keeps the
                            // continuation from failing again after the failure listener has
                            // already reported it.
                            try
                            {
                                SnapshotsClient.DataOrConflict<Snapshot> res = task.getResult();
                                ProcessSnapshotDataOrConflicts(res, saveName, 0, bCallback);
                            }
                            catch (Exception e)
                            {
                                DebugLogInternal(SAVED_GAMES_TAG, "Error while reading Snapshot." + e.getMessage());
                            }
                            return null;
                        }
                    });
        }
    }

    /**
     * A plain result goes straight to onSnapshotLoaded. A conflict reads both versions, lets
     * native code merge them, writes the merged bytes into the first snapshot, resolves, and
     * processes the resolve result again with retryCount raised by one.
     */
    private void ProcessSnapshotDataOrConflicts( final SnapshotsClient.DataOrConflict<Snapshot> result, final String name, final int retryCount, final boolean bCallback )
    {
        if ( !result.isConflict())
        {
            Snapshot snapshot = result.getData();

            int iDataSize = 0;
            try
            {
                // The contents are read here only to log the size; a read failure just leaves the
                // logged size at 0.
                byte[] snapshotData = snapshot.getSnapshotContents().readFully();
                iDataSize = snapshotData.length;
            }
            catch(Exception e )
            {

            }

            DebugLogInternal(SAVED_GAMES_TAG, "ProcessSnapshotDataOrConflicts, no conflict! " + iDataSize + " bytes" );
            onSnapshotLoaded( snapshot, name, bCallback );
        }
        else
        {
            DebugLogInternal(SAVED_GAMES_TAG, "ProcessSnapshotDataOrConflicts resolving conflict" );
            // need to resolve the conflict to get a normal snapshot back
            SnapshotsClient.SnapshotConflict conflict = result.getConflict();

            // Get the versions of the snapshot
            Snapshot snapshot = conflict.getSnapshot();
            Snapshot conflictSnapshot = conflict.getConflictingSnapshot();

            // Let native code merge the data of both versions.
            byte[] snapshotData = null;
            byte[] conflictSnapshotData = null;
            try
            {
                snapshotData = snapshot.getSnapshotContents().readFully();
                conflictSnapshotData = conflictSnapshot.getSnapshotContents().readFully();
            }
            catch (Exception e)
            {
                DebugLogInternal(SAVED_GAMES_TAG, "Error while reading snapshot for conflict resolve." + e.getMessage());
            }

            // The first version is the one sent back to resolve; if either read failed, it is
            // resolved unchanged, so the first version wins.
            Snapshot resolvedSnapshot = snapshot;
            if( snapshotData != null && conflictSnapshotData != null )
            {
                // Native code gets the first version's bytes first and the conflicting version's
                // bytes second, and returns the bytes to keep.
                byte[] resolvedData = onSnapshotResolve( snapshotData, conflictSnapshotData );
                resolvedSnapshot.getSnapshotContents().writeBytes( resolvedData );
            }

            // Resolve the conflict
            GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
            // With no account, the conflict stays unresolved and onSnapshotLoaded is never called
            // for this load.
            if( acc != null )
            {
                SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc );
                snapshotsClient.resolveConflict(conflict.getConflictId(), resolvedSnapshot)
                    .continueWith(new Continuation<SnapshotsClient.DataOrConflict<Snapshot>, Integer>() {
                            @Override
                            public Integer then(Task<SnapshotsClient.DataOrConflict<Snapshot>> task) throws Exception
                            {
                                // retryCount counts resolves already tried, so a persistent
                                // conflict gets at most ten further resolve attempts before giving
                                // up; the last attempt's result is still used when it is no
                                // conflict.
                                if ( retryCount < MAX_SNAPSHOT_RESOLVE_RETRIES || !task.getResult().isConflict() )
                                {
                                    // Recursively attempt again
                                    ProcessSnapshotDataOrConflicts( task.getResult(), name, retryCount + 1, bCallback );
                                }
                                else
                                {
                                    String message = "Could not resolve snapshot conflicts";
                                    // Throwing fails only the continuation task, which has no
                                    // listener, so native code gets no onSnapshotLoaded for this
                                    // load.
                                    throw new Exception( message );
                                }
                                return null;
                            }
                        }
                    );
            }

        }
    }

    /**
     * Returns the snapshot bytes, or null when they cannot be read.
     */
    private byte[] GetDataFromSnapshot( Snapshot snapshot )
    {
        byte[] snapshotData = null;
        try
        {
            snapshotData = snapshot.getSnapshotContents().readFully();
        }
        catch (Exception e)
        {
            DebugLogInternal(SAVED_GAMES_TAG, "Error while reading snapshot for conflict resolve." + e.getMessage());
        }
        return snapshotData;
    }

    /**
     * Writes the bytes, commits with an empty metadata change and, once the commit completes,
     * reopens the save with bCallback false. The reopen runs whether or not the commit succeeded.
     */
    private void WriteDataToSnapshot( final String savename, Snapshot snapshot, byte[] data )
    {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc );
            // With no contents, nothing is written or committed and no reopen follows.
            if ( snapshot.getSnapshotContents() != null )
            {
                snapshot.getSnapshotContents().writeBytes( data );
                // An empty change keeps the snapshot's existing metadata.
                SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder().build();
                final int iBytes = data.length;

                snapshotsClient.commitAndClose(snapshot, metadataChange).addOnCompleteListener( m_activity, new OnCompleteListener<SnapshotMetadata>()
                {
                    @Override
                    public void onComplete(Task<SnapshotMetadata> task)
                    {
                        DebugLogInternal(SAVED_GAMES_TAG, "Write Success " + iBytes + " bytes! snapshotsClient.commitAndClose onComplete");
                        RequestSnapshotInternal(savename, false);
                    }
                });
            }
        }
    }

    // --------------


    // Deletes the given snapshot from the cloud
    private void DeleteSnapshot( final Snapshot s )
    {
        GoogleSignInAccount acc = GoogleSignIn.getLastSignedInAccount(m_activity);
        if( acc != null )
        {
            SnapshotsClient snapshotsClient = Games.getSnapshotsClient(m_activity, acc );
            snapshotsClient.delete(s.getMetadata()).addOnCompleteListener(m_activity, new OnCompleteListener<String>()
            {
                @Override
                public void onComplete(Task<String> task)
                {
                    DebugLogInternal(SAVED_GAMES_TAG, "snapshotsClient.delete onComplete(%s)" + (task.isSuccessful() ? task.getResult() : task.getException()) );
                }
            });

        }
    }

    /**
     * Required by sendReliableMessage; delivery status and token are ignored, so failed reliable
     * sends are not reported.
     */
    private RealTimeMultiplayerClient.ReliableMessageSentCallback m_handleMessageSentCallback = new RealTimeMultiplayerClient.ReliableMessageSentCallback()
    {
        @Override
        public void onRealTimeMessageSent(int statusCode, int tokenId, String recipientId)
        {
        }
    };
    
    /**
     * Declared native: every result this class produces reaches the game through these methods,
     * mostly from Task listeners and Play services callbacks.
     */
    public native void onLAW( int reason );
    public native void onLDNA( int reason );
    public native void onSignInResult( int reason );
    public native void onSignOutResult();
    public native void onRequestUserFailure( final String errorDesc );
    public native void onRequestUserSuccess( final SocialUser user );
    public native void onRequestFriendsFailure( final String errorDesc );
    public native void onRequestFriendsSuccess( final SocialUser[] avFriends );
    public native void onRecieveData(String senderId, byte[] data);
    public native void onMatchEvent( int reason, String playerId );
    public native void onPlayerEvent( String partId, boolean bConnected );
	public native void onInviteMessage( int reason, String partId, String message );
    /**
     * Its return value is passed back unchanged from LvLCB.responseShouldCheckPolicy.
     */
    public native int onShouldCheckPolicy( int responseCode );
    /**
     * The snapshot is null when opening failed; bCallback is true for loads started by
     * RequestSnapshot and false for reloads after WriteDataToSnapshot.
     */
    public native void onSnapshotLoaded( Snapshot snapshot, String saveName, final boolean bCallback );

}
// class RuGooglePlay
