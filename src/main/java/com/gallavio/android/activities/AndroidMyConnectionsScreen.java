/*
 * Shows the user's external service connections as a list under a header, with a checkbox for
 * connection alerts, and sends analytics events for what the user does here. onCreate gets the
 * shared Controller and logs how the screen was reached. It then builds the list and creates a
 * MyConnectionsScreenController bound to this activity. The list is filled through showServices,
 * which creates the ServicesAdapter once and swaps its data on later calls. The adapter reads the
 * activity's inflater and screenController, so it only works after onCreate has set them. Row taps
 * go to screenController.openService, and results from the service settings and view-connection
 * screens come back through onActivityResult, which logs enable or disable events and hides this
 * screen.
 */
package com.gallavio.android.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallavio.analytics.Analytics;
import com.gallavio.analytics.constants.Event;
import com.gallavio.analytics.constants.ExtraKey;
import com.gallavio.analytics.constants.ExtraValue;
import com.gallavio.analytics.extras.EventExtras;
import com.gallavio.analytics.values.AnalyticsValues;
import com.gallavio.android.ActivityMonitor;
import com.gallavio.android.AppInitializer;
import com.gallavio.client.configuration.Configuration;
import com.gallavio.client.controller.Controller;
import com.gallavio.client.controller.MyConnectionsScreenController;
import com.gallavio.client.controller.NotificationAnalytics;
import com.gallavio.client.services.ExternalService;
import com.gallavio.client.services.ExternalServiceHelper;
import com.gallavio.client.ui.MyConnectionsScreen;
import com.gallavio.client.ui.Screen;
import com.gallavio.util.Log;
import com.gallavio.util.StringUtil;
import com.globalcom.androidsync.R;

import java.util.HashMap;
import java.util.Vector;

public class AndroidMyConnectionsScreen extends BaseScreenActivity  implements MyConnectionsScreen {
	private Configuration configuration;
	private Controller controller;

	private TextView headerTitleView;
	private ListView connectionsList;
	private CheckBox alertCheckBox;
	private ServicesAdapter servicesAdapter;
	private LayoutInflater inflater;
	private MyConnectionsScreenController screenController;

	/**
	 * Maps a service's internal name, not its display name, to its row icon. Every service shown
	 * must have a key here, because getView passes the looked-up Integer straight to an int
	 * parameter.
	 */
	private static final HashMap<String, Integer> SERVICE_ICONS = new HashMap<>();
	static {
		SERVICE_ICONS.put("facebook", R.drawable.myconnection_icon_facebook);
		SERVICE_ICONS.put("dropbox", R.drawable.myconnection_icon_dropbox);
		SERVICE_ICONS.put("instagram", R.drawable.myconnection_icon_instagram);
	}

	/**
	 * Gives the "more" view of each row a fixed view id per service. Each service shown needs a
	 * key here for the same reason as SERVICE_ICONS.
	 */
	private static final HashMap<String, Integer> SERVICE_NEXT_IDS = new HashMap<>();
	static {
		SERVICE_NEXT_IDS.put("facebook", R.id.myconnections_facebook_next);
		SERVICE_NEXT_IDS.put("dropbox", R.id.myconnections_dropbox_next);
		SERVICE_NEXT_IDS.put("instagram", R.id.myconnections_instagram_next);
	}

	/**
	 * Keeps a reference to the Vector it is given, not a copy. Item ids are simply positions.
	 */
	private class ServicesAdapter extends BaseAdapter {
		private Vector<ExternalService> services;

		public ServicesAdapter(Vector<ExternalService> connections) {
			services = connections;
		}

		/**
		 * Replaces the list and notifies the ListView so the visible rows are rebound.
		 */
		public void setServices(Vector<ExternalService> connections) {
			services = connections;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return services.size();
		}

		@Override
		public Object getItem(int position) {
			return services.elementAt(position);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ExternalService connection = services.elementAt(position);
			// Rows are recycled, so every view state set below must be set in both directions;
			// otherwise values from a previous service would stay on a reused row.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.vwmyconnectionsrow, null);
			}

			ImageView imgView = (ImageView) convertView.findViewById(R.id.my_connections_row_img);
			TextView tagView =  (TextView) convertView.findViewById(R.id.my_connections_row_tag);
			TextView errorView =  (TextView) convertView.findViewById(R.id.my_connections_service_not_available);
			ImageView okView = (ImageView) convertView.findViewById(R.id.my_connections_row_checkmark);

			tagView.setText(connection.getDisplayName());
			imgView.setBackgroundResource(SERVICE_ICONS.get(connection.getName()));

			// The checkmark is driven by the screen controller's connection state, not by anything
			// stored on the ExternalService.
			boolean selected = screenController.isConnected(connection);

			if(selected) {
				okView.setVisibility(View.VISIBLE);
			} else {
				okView.setVisibility(View.GONE);
			}

			// Disabled services are dimmed and cannot be opened
			boolean looksEnabled = !ExternalServiceHelper.isDisabled(connection);
			// The "more" view is found by tag because the next line overwrites its id with a
			// per-service id. A lookup by id on a recycled row would no longer find it.
			View moreView = convertView.findViewWithTag("my_connections_row_more");
			moreView.setId(SERVICE_NEXT_IDS.get(connection.getName()));
			// A disabled row stays in the list at half opacity, and the click listener in onCreate
			// ignores it by checking isEnabled.
			convertView.setEnabled(looksEnabled);
			convertView.setAlpha(looksEnabled ? 1.0f : 0.5f);
			moreView.setVisibility(looksEnabled ? View.VISIBLE : View.GONE);
			// The "not available" text depends only on isAvailable, so an enabled row can still
			// show it.
			errorView.setVisibility(connection.isAvailable() ? View.GONE : View.VISIBLE);

			return convertView;
		}
	}

	@Override
	public Controller.ScreenID getScreenId() {
		return Controller.ScreenID.MY_CONNECTIONS_SCREEN_ID;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

		super.onActivityResult(requestCode, resultCode, intent);
		// Request codes are compared with ScreenID ordinals.
		if(requestCode == Controller.ScreenID.SERVICE_SETTINGS_SCREEN_ID.ordinal()) {
			Log.info("AndroidMyConnectionsScreen", "onActivityResult for Settings Service Screen");
			// Both RESULT_OK and the presence of the extra are required. Even then, only a true
			// value leads to tracking and closing the screen.
			if(resultCode== Activity.RESULT_OK  && intent.hasExtra("RESULT_IMPORT_ACTIVATED")) {
				Log.info("AndroidMyConnectionsScreen", "Service import activated");
				// Whether the import was activated
				if(intent.getBooleanExtra("RESULT_IMPORT_ACTIVATED", false)) {
					// Here the service name comes from the returned intent, while the disconnect
					// branch reads it from screenController. The event is skipped for an empty
					// name, but the screen is still hidden.
					String serviceName = intent.getStringExtra("RESULT_IMPORT_SERVICE");
					EventExtras eventParams = new EventExtras();
					if(StringUtil.isNotEmpty(serviceName)) {
						eventParams.put(ExtraKey.CLOUD, AnalyticsValues.Cloud.fromServiceName(serviceName));
						eventParams.put(ExtraKey.ACTION, ExtraValue.ENABLE);
						trackEvent(Event.XCLOUD, eventParams);
					}
					controller.getDisplayManager().hideScreen((Screen) this);
				}
			}
		}else if(requestCode == Controller.ScreenID.SERVICE_VIEW_CONNECTION_SCREEN_ID.ordinal()){
			Log.info("AndroidMyConnectionsScreen", "onActivityResult for View Connection Service Screen");
			if(resultCode== Activity.RESULT_OK  && intent.hasExtra("RESULT_ACCOUNT_DISCONNECTED")) {
				Log.info("AndroidMyConnectionsScreen", "Service disconnected");
				// Whether the disconnection was activated
				if(intent.getBooleanExtra("RESULT_ACCOUNT_DISCONNECTED", false)) {
					String serviceName = screenController.getSelectedServiceName();
					if(StringUtil.isNotEmpty(serviceName)) {
						EventExtras eventParams = new EventExtras();
						eventParams.put(ExtraKey.CLOUD, AnalyticsValues.Cloud.fromServiceName(serviceName));
						eventParams.put(ExtraKey.ACTION, ExtraValue.DISABLE);
						trackEvent(Event.XCLOUD, eventParams);
					}
					controller.getDisplayManager().hideScreen((Screen) this);
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		NotificationAnalytics.trackNotificationOpened(getIntent());

		controller = AppInitializer.i(getApplicationContext()).getController();
		configuration = controller.getConfiguration();

		// An event is logged only when the intent has extras. ORIGIN is added only for the two
		// known values, so any other value, or a missing one, logs just the ACTION.
		Bundle extras = getIntent().getExtras();
		if(extras != null){
			String extra = extras.getString("MY_CONNECTIONS");
			EventExtras eventParams = new EventExtras();
			eventParams.put(ExtraKey.ACTION, ExtraValue.MY_CONNECTIONS_GOTO);
			if (extra != null){
				switch (extra){
					case "FROM_NOTIFICATION":
						eventParams.put(ExtraKey.ORIGIN, ExtraValue.MY_CONNECTIONS_GOTO_FROM_NOTIFICATION);
						break;
					case "FROM_SIDEMENU":
						eventParams.put(ExtraKey.ORIGIN, ExtraValue.MY_CONNECTIONS_GOTO_FROM_SIDE_MENU);
						break;
					default: break;
				}
			}
			trackEvent(Event.MY_CONNECTIONS, eventParams);
		}

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setContentView(R.layout.actmyconnections);

		View headerView = inflater.inflate(R.layout.vwmyconnectionsheader, null);

		connectionsList = (ListView)findViewById(R.id.my_connections_list);
		// The header is added with isSelectable false, so it cannot be clicked. It shifts adapter
		// positions by one, which is why the click handler asks the ListView, not the adapter, for
		// the item at the position.
		connectionsList.addHeaderView(headerView, null, false);
		connectionsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
				// Taps on rows disabled in getView are dropped here.
				if(!view.isEnabled()){
					return;
				}
				ExternalService connection = (ExternalService) connectionsList.getItemAtPosition(position);
				screenController.openService(connection);
			}
		});

		// Created after connectionsList is assigned, which showServices depends on.
		screenController = new MyConnectionsScreenController(this, controller);

		headerTitleView = (TextView) findViewById(R.id.my_connections_header_title);
		headerTitleView.setText(screenController.getHeaderTitle());
		alertCheckBox = (CheckBox)findViewById(R.id.my_connections_alert_checkbox);

		// Set toolbar
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(screenController.getTitle());

		initAlertCheckBox();
	}

	private void initAlertCheckBox(){
		// The checkbox starts from the stored setting. Each click passes the new state to the
		// screen controller and logs a true or false event.
		alertCheckBox.setChecked(configuration.isMyConnectionsNotificationEnabled());
		alertCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				boolean isChecked = ((CheckBox) view).isChecked();
				screenController.setNotificationsEnabled(isChecked);
				EventExtras eventParams = new EventExtras();
				eventParams.put(ExtraKey.ACTION, isChecked ? ExtraValue.MY_CONNECTIONS_NOTIFICATION_TRUE : ExtraValue.MY_CONNECTIONS_NOTIFICATION_FALSE);
				trackEvent(Event.MY_CONNECTIONS, eventParams);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up arrow behaves like the back key; every other item goes to the
		// superclass.
		if(item.getItemId() != android.R.id.home) {
			return super.onOptionsItemSelected(item);
		} else {
			onBackPressed();
			return true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActivityMonitor.onActivityPaused(this);
	}

	@Override
	public void showServices(Vector<ExternalService> connectionList) {
		// The adapter is created on the first call only. setAdapter runs on every call,
		// re-attaching the same adapter.
		if (servicesAdapter == null) {
			servicesAdapter = new ServicesAdapter(connectionList);
		} else {
			servicesAdapter.setServices(connectionList);
		}
		connectionsList.setAdapter(servicesAdapter);
	}

	/**
	 * Forwards to the shared Analytics instance. Both onActivityResult and the checkbox listener
	 * log through here.
	 */
	public void trackEvent(Event event, EventExtras eventParams){
		Analytics.instance.trackEvent(event, eventParams);
	}

	@Override
	public Activity getUiScreen() {
		return this;
	}
}
