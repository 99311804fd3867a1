/*
 * Runs the launch sequence: a bundled splash video plays, and when it ends the code reads a forced
 * minimum version from Firebase Remote Config, asks Google Play for an available update and, if
 * one exists, starts the Play update flow, whose outcome arrives in onActivityResult. Each branch
 * past the version checks ends in comprobarStartMessage, which issues two REST requests.
 * mostrarMensajeinicio then either shows a maintenance popup or moves on to StartScreenActivity.
 * The popup is shared by the maintenance message and the forced-update prompt. Before leaving, the
 * elapsed time and network details are recorded in Crashlytics.
 */
package eu.telnolio.mcommerce.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.crashlytics.CustomKeysAndValues;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import eu.telnolio.mcommerce.BuildConfig;
import eu.telnolio.mcommerce.R;
import eu.telnolio.mcommerce.data.dto.MensajeInicio;
import eu.telnolio.mcommerce.retrofit.RESTLlamadaRespuesta;
import eu.telnolio.mcommerce.util.UtilApp;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashScreenActivity extends Activity {
	
	private VideoView mVideoView;

	private Context cxt;
	private View holder;
	private TextView textView;
	private Button buttonArriba;
	private Button buttonAbajo;

	private FirebaseRemoteConfig mFirebaseRemoteConfig;
	private AppUpdateManager appUpdateManager;
	/**
	 * Request code passed to startUpdateFlowForResult and matched in onActivityResult to recognise
	 * the Play update result.
	 */
	private static int MY_REQUEST_CODE = 1;
	/**
	 * Version code Play reports as available, compared with firebase_version_forzada in
	 * onActivityResult; it stays 0 until an update is found.
	 */
	private int google_version_disponible;
	/**
	 * Minimum version read from the Remote Config key android_ultima_version_forzada_id; if the
	 * fetch fails it keeps its last value, 0 on a fresh start, so no installed version counts as
	 * below it.
	 */
	private int firebase_version_forzada;
	/**
	 * True once any activity result has arrived, so onResume stops restarting the video after the
	 * update screen returns here; only onCreate clears it.
	 */
	private boolean esResultadoActividad;
	/**
	 * Set when the video ends, so that leaving and coming back doesn't play it again.
	 */
	private boolean videoTerminado;
	private String currentVersion, latestVersion;

	/**
	 * inicio is the launch time in milliseconds, duracion the splash time in seconds, and
	 * tiempoLimite the 30000 ms limit that duracion is compared with.
	 */
	private long inicio, duracion, tiempoLimite = 30000;
	/**
	 * Set when the Play update flow is launched and reset at the start of each Play check; when
	 * true the recorded duration is forced to 0, so time spent in the update flow is not reported
	 * as splash time.
	 */
	private boolean hayUpdate = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		Log.v("ROLY.SplashScreen", "onCreate");

		cxt = this;
		// Taken before any setup, so the video and all later checks count towards the recorded
		// duration.
		inicio = System.currentTimeMillis();

		mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
		FirebaseRemoteConfigSettings configSettings;
		// Remote values are fetched from the server at most once per hour (3600 s); in between,
		// fetchAndActivate uses cached values, and the XML defaults apply before any fetch
		// succeeds.
		configSettings = new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(3600).build();
		mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
		mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

		esResultadoActividad = false;

		appUpdateManager = AppUpdateManagerFactory.create(cxt);

		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash_screen_video);


		// Get the URI of the video file.
		mVideoView = findViewById(R.id.videoView);
		String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.splash_video;
		Uri uri = Uri.parse(uriPath);
		mVideoView.setVideoURI(uri);
		mVideoView.requestFocus();
		// Draws the video surface above the window; mostrarEmergente lowers it again before
		// showing the popup, or the popup would stay beneath the video.
		mVideoView.setZOrderOnTop(true);

		mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				videoTerminado = true;
				// The loading indicator stays visible while the asynchronous version checks and
				// REST calls that follow are running.
				findViewById(R.id.pbLoading).setVisibility(View.VISIBLE);
				Log.v("ROLY.SplashScreen", "video onCompletion");
				versionManager();
			}
		});


		// The popup views are looked up once here; every later popup call reuses these references
		// and only changes text, visibility and listeners.
		holder = findViewById(R.id.incEmergente);
		textView = holder.findViewById(R.id.textEmergente);
		buttonArriba = holder.findViewById(R.id.btnEmergenteArriba);
		buttonAbajo = holder.findViewById(R.id.btnEmergenteAbajo);


		//Guardamos la configuración inicial del idioma como flag
		UtilApp.guardarConfiguracionIdiomaInicio(cxt, "true");
		//Si hay idioma de la app guardado, se aplica
		String idioma = UtilApp.getIdiomaAppString(cxt);
		if(UtilApp.stringNoNula(idioma)){
			UtilApp.cambiarIdiomaLocale(cxt, idioma);
			Log.v("ROLY.IDIOMA", "IdiomaActual " + idioma);
		}
		UtilApp.generarListaIdioma(cxt);
	}
	
	private void versionManager(){
		firebaseVersion();
	}

	private void firebaseVersion() {
		mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(SplashScreenActivity.this, new OnCompleteListener<Boolean>() {
			@Override
			public void onComplete(Task<Boolean> task) {
				if (task.isSuccessful()) {
					boolean updated = task.getResult();
					// The number is read as a double and truncated to int; on failure the previous
					// value is kept and the Play check still runs.
					firebase_version_forzada = (int) mFirebaseRemoteConfig.getDouble("android_ultima_version_forzada_id");
				}

				googlePlayVersion();
			}
		});
	}

	private void googlePlayVersion(){
		// Reset on every check, including the retry from the forced-update popup, so only a flow
		// launched on this pass marks the duration as update time.
		hayUpdate=false;

		Log.v("ROLY.SplashScreen", "empieza version manager");
		Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();

		appUpdateInfoTask.addOnSuccessListener((AppUpdateInfo appUpdateInfo) -> {
			// DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS is included so an update already under way is
			// resumed rather than skipped.
			if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS || appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
				google_version_disponible = appUpdateInfo.availableVersionCode();
				lanzamosUpdateManager(appUpdateInfo);
			} else{
				Log.v("ROLY.SplashScreen", "no hay nueva version disponible");

				comprobarStartMessage();
			}

		});

		appUpdateInfoTask.addOnFailureListener(new OnFailureListener() {
			@Override
			public void onFailure(Exception e) {
				e.printStackTrace();
				Log.i("UpdateError", e.toString());
				Log.v("ROLY.SplashScreen", "falla  el update version manager" + e.toString());
				comprobarStartMessage();
			}
		});
	}

	private void lanzamosUpdateManager(AppUpdateInfo appUpdateInfo){

		try {
			hayUpdate = true;
			Log.v("ROLY.SplashScreen", "hay nueva version disponible");
			int tipoActualizacion;
			// The immediate, blocking update is preferred; flexible is used only when Play does
			// not allow immediate for this update.
			if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
				tipoActualizacion = AppUpdateType.IMMEDIATE;
			} else {
				tipoActualizacion = AppUpdateType.FLEXIBLE;
			}
			// Returns at once; the outcome arrives later in onActivityResult with MY_REQUEST_CODE,
			// which decides whether to continue or force the update.
			appUpdateManager.startUpdateFlowForResult(appUpdateInfo, tipoActualizacion, this, MY_REQUEST_CODE);

		}
		catch (IntentSender.SendIntentException e) {
			e.printStackTrace();

			Log.v("ROLY.SplashScreen", "falla  version manager" + e.toString());
			// If the flow cannot be started the app continues as if there were no update, though
			// hayUpdate stays true.
			comprobarStartMessage();
		}
	}

	private void mostrarEmergenteForzarActualizacion(){

		SpannableStringBuilder textoFormateado = new SpannableStringBuilder(getString(R.string.mensaje_actualizar_app_1));

		mostrarEmergente();
		textView.setText(textoFormateado);

		buttonArriba.setText(getString(R.string.btn_dlg_aceptar));
		buttonArriba.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Re-runs the Play check, which launches the update flow again if one is still
				// available and otherwise goes on to the start message.
				googlePlayVersion();
				cerrarEmergente();
			}
		});

		buttonAbajo.setVisibility(View.VISIBLE);
		// The second button closes the app by finishing this activity.
		buttonAbajo.setText(getString(R.string.close_button) + " app");
		buttonAbajo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cerrarEmergente();
				finish();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Set before the request code is checked, so any result, not only the update one, stops
		// the video restarting in onResume.
		esResultadoActividad = true;
		Log.v("ROLY.SplashScreen", "onActivityResult version manager");

		if (requestCode == MY_REQUEST_CODE) {
			// If the request code matches, we've received an update from the Play Store.

			if (resultCode != RESULT_OK) {
				// Importante: Si se sale sin aceptar la actualzacion

				if( google_version_disponible >= firebase_version_forzada ) {
					// Example: Play offers 120, Remote Config forces 118 and this build is 115;
					// 120 >= 118 and 115 < 118, so a user who declined sees the forced-update
					// popup. With this build at 118 the start message check runs instead, and if
					// Play offers less than 118 the prompt is skipped.
					int current_version = BuildConfig.VERSION_CODE;

					if (current_version < firebase_version_forzada) {
						mostrarEmergenteForzarActualizacion();
					} else{
						comprobarStartMessage();
					}
				}else {
					Log.v("ROLY.SplashScreen", "no hay nueva version disponible");
					comprobarStartMessage();
				}

			}else{
				comprobarStartMessage();
			}
		}else{
			// Results for any other request code also continue to the start message.
			comprobarStartMessage();
		}
	}

	@Override
	protected void onResume(){
		super.onResume();
		Log.v("ROLY.SplashScreen", "onResume");

		// The video restarts on every resume except after returning from the update flow or once
		// it has ended and the checks have begun.
		if( !esResultadoActividad && !videoTerminado ){
			mVideoView.start();
		}
	}


	private void cerrarEmergente(){

		if( this.holder != null) {

			this.holder.findViewById(R.id.rlFondoNegroEmergentePie).setVisibility(View.GONE);
			this.holder.findViewById(R.id.emergente).setVisibility(View.GONE);
		}
	}

	private void mostrarEmergente(){

		if( this.holder != null ) {

			// Lowers the video surface so the popup views drawn in the window become visible over
			// it.
			mVideoView.setZOrderOnTop(false);
			this.holder.findViewById(R.id.rlFondoNegroEmergentePie).setVisibility(View.VISIBLE);
			this.holder.findViewById(R.id.emergente).setVisibility(View.VISIBLE);
		}
	}

	public void mostrarMensajeinicio(MensajeInicio mensajeInicio){

		Log.v("ROLY.SplashScreen", "mostrarMensajeinicio");

		// A null message or one without the maintenance flag skips the popup and goes straight to
		// the start screen.
		if( mensajeInicio!=null && mensajeInicio.maintenance){

			String statusInicio = getString(R.string.mensaje_startMessageDefault);

			if(UtilApp.stringNoNula(mensajeInicio.mensaje)){
				statusInicio=mensajeInicio.mensaje;
			}

			mostrarEmergente();

			textView.setText(statusInicio);

			// access decides whether the user may continue past the maintenance notice or can only
			// close the app.
			if( mensajeInicio.access ) {
				buttonArriba.setText(getString(R.string.btn_dlg_aceptar));
				buttonArriba.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						navegarStartScreenSplash();
					}
				});

			} else{
				buttonArriba.setText(getString(R.string.close_button)+" App");
				buttonArriba.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						cerrarEmergente();
						finish();
					}
				});
			}

		}
		else{
			navegarStartScreenSplash();
		}
	}

	public void leerCdn(String cdn){

		Log.v("ROLY.SplashScreen", "leerCdn");

		// Only stores the value through UtilApp; it triggers no navigation.
		UtilApp.guardarCdn(cxt, cdn);
	}

	public void navegarStartScreenSplash(){

		Log.v("ROLY.SplashScreen", "navegarStartScreenSplash");
		// A RuntimeException is thrown and caught at once so Crashlytics records a non-fatal event
		// carrying the custom keys below; the catch block holds the whole navigation.
		try
		{
			// Excepción provocada para registrar en Crashlytics la duración del splash
			throw new RuntimeException("DURACION SPLASHSCREEN");
		} catch (Exception e)
		{

			TelephonyManager telephonyManager = (TelephonyManager)cxt.getSystemService(Context.TELEPHONY_SERVICE);

			ConnectivityManager connectivityManager =  getSystemService(ConnectivityManager.class);
			Network activeNetwork = connectivityManager.getActiveNetwork();
			NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(activeNetwork);
			LinkProperties linkProperties = connectivityManager.getLinkProperties(activeNetwork);


			// Example: 45200 ms elapsed truncates to 45 s, which exceeds the 30 s limit, so supera
			// is true; 30999 ms truncates to 30 s and does not exceed it.
			duracion = System.currentTimeMillis() - inicio;
			duracion = TimeUnit.MILLISECONDS.toSeconds(duracion);


			if(hayUpdate){
				duracion = 0L;
			}

			boolean supera = false;
			// duracion is in seconds and tiempoLimite in milliseconds.
			if( duracion>TimeUnit.MILLISECONDS.toSeconds(tiempoLimite) ){
				supera = true;
			}

			Log.v("ROLY NET", "duracion " + duracion );

			CustomKeysAndValues crashInfo = new CustomKeysAndValues.Builder()
					.putString("supera tiempo", String.valueOf(supera))
					.putString("duracion", duracion + " segundos ")
					.putString("hay update", String.valueOf(hayUpdate))
					.putString("nombre proveedor internet", telephonyManager.getNetworkOperatorName())
					.putString("pais proveedor internet",  telephonyManager.getNetworkCountryIso())
					.putString("NetworkCapabilities", String.valueOf(networkCapabilities))
					.putString("LinkProperties", String.valueOf(linkProperties))
					.putString("pais", Locale.getDefault().getCountry())
					.putString("idioma local", UtilApp.getIdiomaLocale())
					.putString("idioma app", UtilApp.getIdiomaAppString(cxt))
					.putString("idioma BBDD", UtilApp.getIdiomaBBDD(cxt))
					.build();

			// Keys are set before recording so they are attached to this exception's report.
			FirebaseCrashlytics.getInstance().setCustomKeys(crashInfo);
			FirebaseCrashlytics.getInstance().recordException(e);

			// The start screen is opened and this activity finished, so back navigation does not
			// return to the splash.
			startActivity(new Intent().setClass(this, StartScreenActivity.class));
			overridePendingTransition(R.anim.activity_in, R.anim.activity_out);

			finish();
		}
	}

	private void comprobarStartMessage(){

		Log.v("ROLY.SplashScreen", "comprobarStartMessage enviamos startmessage + cdn");

		// Two requests are created, named StartMessage and Cdn; this method neither waits for them
		// nor navigates.
		new RESTLlamadaRespuesta(cxt, "StartMessage");
		new RESTLlamadaRespuesta(cxt, "Cdn");
	}

}
