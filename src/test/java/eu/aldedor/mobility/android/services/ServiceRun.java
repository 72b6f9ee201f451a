package eu.aldedor.mobility.android.services;

import eu.aldedor.test.amodoapp.AppProcessHost;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import eu.aldedor.mobility.android.models.MetaDataEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * MobilityService as the system runs it for the app: created, listed as running (from S on the SDK
 * sends most commands only then), bindable, and handed every command started on it, in order.
 */
public final class ServiceRun {
    public final Application app = RuntimeEnvironment.getApplication();
    public final ServiceController<MobilityService> controller;
    /** The commands delivered to the service so far. */
    public final List<Intent> commands = new ArrayList<>();
    private int startId;

    public ServiceRun() {
        AppProcessHost.assumeObjectBoxLoads();
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, MobilityService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        controller = Robolectric.buildService(MobilityService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(running.service, controller.get().onBind(null));
        deliver();
    }

    public MobilityService service() {
        return controller.get();
    }

    /**
     * Delivers the commands started so far, and those they start, until none is left. Robolectric
     * lists bound intents with the started ones: the service binding itself with a command it got
     * is not a new command.
     */
    public ServiceRun deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Intent next = intent;
            if (commands.stream().anyMatch(command -> command == next)) {
                continue;
            }
            if (intent.getComponent() != null && MobilityService.class.getName().equals(intent.getComponent().getClassName())) {
                commands.add(intent);
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
        return this;
    }

    /** The events of the metadata commands of this type delivered so far, in order. */
    public List<String> metadata(String type) {
        List<String> events = new ArrayList<>();
        for (Intent command : commands) {
            if (MobilityActions.ACTION_ADD_METADATA_EVENT.equals(command.getAction())) {
                MetaDataEvent event = command.getParcelableExtra(MobilityActions.ACTION_ADD_METADATA_EVENT_DATA);
                if (type.equals(event.getType())) {
                    events.add(event.getEvent());
                }
            }
        }
        return events;
    }

    /** A list that receives the names of these app events (local broadcasts) from now on. */
    public List<String> appEvents(String... names) {
        List<String> seen = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String name : names) {
            filter.addAction(name);
        }
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                seen.add(intent.getAction());
            }
        }, filter);
        return seen;
    }

    public void destroy() {
        controller.destroy();
    }
}
