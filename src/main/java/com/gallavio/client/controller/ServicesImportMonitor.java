/*
 * Tracks, per service name, whether a media import is under way by combining the import state
 * reported by the server with local refresh progress taken from bus refresh messages. Callers pass
 * server status through remoteServiceStatusChanged and local starts through importStarted. The bus
 * delivers RefreshMessage events to receiveMessage, which moves each media type from pending,
 * through started, to done across every known service. A per-service ImportStatus holds three
 * vectors of media types that the query methods read. A ServiceImportStatusChangedMessage goes out
 * on the bus when a type becomes pending, or when it leaves pending after a refresh. Status
 * objects are created lazily on first lookup and are never removed.
 */
package com.gallavio.client.controller;

import com.gallavio.client.engine.RefreshMessage;
import com.gallavio.client.engine.ServiceImportStatusChangedMessage;
import com.gallavio.client.localization.Localization;
import com.gallavio.client.refreshable.RefreshablePlugin;
import com.gallavio.client.refreshable.RefreshablePluginManager;
import com.gallavio.client.services.Service;
import com.gallavio.client.source.SourcePlugin;
import com.gallavio.client.source.metadata.MediaMetadataUtils;
import com.gallavio.util.bus.BusMessage;
import com.gallavio.util.bus.BusMessageHandler;
import com.gallavio.util.bus.BusService;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ServicesImportMonitor implements BusMessageHandler {

    /**
     * Keyed by service name rather than by Service instance, so two Service objects with the same
     * name share one status.
     */
    private Map<String, ImportStatus> servicesImportStatus = new HashMap<String, ImportStatus>();

    private final Localization localization;
    private final RefreshablePluginManager refreshablePluginManager;

    public ServicesImportMonitor(Controller controller) {
        this.localization = controller.getLocalization();
        this.refreshablePluginManager = controller.getRefreshablePluginManager();
        // Registration happens in the constructor, so refresh messages can arrive before any
        // service has a status; such messages are applied only to statuses already in the map.
        BusService.registerMessageHandler(RefreshMessage.class, this);
    }

    public void remoteServiceStatusChanged(Service service, Vector<String> sapiMediaTypes) {
        ImportStatus importStatus = this.getImportStatus(service);
        importStatus.remoteServiceStatusChanged(service, sapiMediaTypes);
    }

    public void importStarted(Service service) {
        getImportStatus(service).importStarted(service.getImportedSources());
    }

    /**
     * True if any known service has one of the given types importing on the server, or pending a
     * refresh that has not started yet; services never looked up are not consulted.
     */
    public boolean isRemoteImportInProgress(Vector<String> sapiMediaTypes) {
        for (ImportStatus importStatus : this.servicesImportStatus.values()) {
            if (importStatus.isRemoteImportInProgress(sapiMediaTypes)) {
                return true;
            }
        }
        return false;
    }

    public boolean isImportInProgress(Service service) {
        return this.getImportStatus(service).isImportInProgress();
    }

    public boolean isImportInProgress(Service service, Vector<String> sapiMediaTypes) {
        return this.getImportStatus(service).isImportInProgress(sapiMediaTypes);
    }

    // -------------------------------------------------------- Inner Classes
    private class ImportStatus {
        /**
         * Set by a local importStarted or when the server first reports an import, and cleared
         * only when the server reports no import; this stops the pending set from being rebuilt on
         * every repeated remote status.
         */
        boolean importStarted = false;

        /**
         * Types whose refresh has begun; the guarded adds keep each type in here at most once.
         */
        final Vector<String> refreshStartedForTypes = new Vector();
        final Vector<String> refreshPendingForTypes = new Vector();

        // Set for remote import currently ongoing on the server
        final Vector<String> remoteImportInProgressForTypes = new Vector();

        // Data
        private final Service service;

        public ImportStatus(Service service) {
            this.service = service;
        }

        public boolean isImportInProgress() {
            return !this.refreshPendingForTypes.isEmpty() || !this.remoteImportInProgressForTypes.isEmpty();
        }

        public boolean isImportInProgress(Vector<String> sapiMediaTypes) {
            for (String mediaType : sapiMediaTypes) {
                if (this.remoteImportInProgressForTypes.contains(mediaType) ||
                    this.refreshPendingForTypes.contains(mediaType)) {
                    return true;
                }
            }
            return false;
        }

        public boolean isRemoteImportInProgress(Vector<String> sapiMediaTypes) {
            for (String mediaType : sapiMediaTypes) {
                // Precedence makes this remote || (pending && !started), so a type counts if the
                // server is importing it or if it awaits a refresh that has not begun. For
                // example, with photo pending and not started this returns true; after a code 0
                // refresh message marks photo started, it returns false unless the server still
                // imports photo.
                if (this.remoteImportInProgressForTypes.contains(mediaType) ||
                    this.refreshPendingForTypes.contains(mediaType) &&
                    !this.refreshStartedForTypes.contains(mediaType)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Marks the given media types as pending a refresh and notifies
         * the bus about the status change of each of them.
         */
        public void importStarted(Vector<String> sapiMediaTypes) {
            this.importStarted = true;

            // Clearing first replaces any earlier pending set instead of merging with it, so types
            // from a previous import that never finished drop out.
            this.refreshPendingForTypes.clear();
            this.refreshPendingForTypes.addAll(sapiMediaTypes);
            for (String mediaType : sapiMediaTypes) {
                sendServiceImportStatusChangedMessageForType(mediaType);
            }
        }

        public void refreshStartedForTypes(Vector<String> sapiMediaTypes) {
            for (String mediaType : sapiMediaTypes) {
                // Only pending types are marked started, so a refresh for a type outside the
                // import does not count toward it.
                if (this.refreshPendingForTypes.contains(mediaType) && !this.refreshStartedForTypes.contains(mediaType)) {
                    this.refreshStartedForTypes.add(mediaType);
                }
            }
        }

        public void refreshSucceededForTypes(Vector<String> sapiMediaTypes) {
            for (String mediaType : sapiMediaTypes) {
                // A type leaves pending only if its refresh was seen starting; a success for a
                // type never marked started clears nothing, but the started mark is still dropped
                // below.
                if (this.refreshPendingForTypes.contains(mediaType) && this.refreshStartedForTypes.contains(mediaType)) {
                    this.refreshPendingForTypes.remove(mediaType);
                    sendServiceImportStatusChangedMessageForType(mediaType);
                }
                this.refreshStartedForTypes.remove(mediaType);
            }
        }

        public void refreshFailedForTypes(Vector<String> sapiMediaTypes) {
            for (String mediaType : sapiMediaTypes) {
                // Failure is handled exactly like success: the type stops pending and a status
                // message goes out, so a failed refresh ends the import for that type.
                if (this.refreshPendingForTypes.contains(mediaType) && this.refreshStartedForTypes.contains(mediaType)) {
                    this.refreshPendingForTypes.remove(mediaType);
                    sendServiceImportStatusChangedMessageForType(mediaType);
                }
                this.refreshStartedForTypes.remove(mediaType);
            }
        }

        public void remoteServiceStatusChanged(Service service, Vector<String> sapiMediaTypes) {
            Vector<String> importedSources = service.getImportedSources();

            // The remote set is rebuilt from scratch on every call, so it reflects only the latest
            // server report.
            this.remoteImportInProgressForTypes.clear();

            // This is the current active import situation (as reported by sAPI)
            if ("importing".equals(service.getImportStatus()) && importedSources != null) {
                remoteImportInProgressForTypes.addAll(importedSources);
            }

            if (!this.remoteImportInProgressForTypes.isEmpty()) {
                // On the first report of a remote import with no local start, pending is rebuilt
                // from the given types that the server is importing. Those types are marked
                // started at once because the server is already doing the work.
                if (!this.importStarted) {
                    this.refreshPendingForTypes.clear();
                    for (String mediaType : sapiMediaTypes) {
                        if (this.remoteImportInProgressForTypes.contains(mediaType)) {
                            this.refreshStartedForTypes.add(mediaType);
                            this.refreshPendingForTypes.add(mediaType);
                        }
                    }
                    this.importStarted = true;
                }
            } else {
                this.importStarted = false;
            }

            // Mark every given media type that is not pending as having a refresh started
            for (String mediaType : sapiMediaTypes) {
                if (!this.refreshStartedForTypes.contains(mediaType) && !this.refreshPendingForTypes.contains(mediaType)) {
                    this.refreshStartedForTypes.add(mediaType);
                }
            }
        }

        private void sendServiceImportStatusChangedMessageForType(String mediaType) {
            BusService.sendMessage(new ServiceImportStatusChangedMessage(service, mediaType));
        }

        private int getItemsWithOrigin(SourcePlugin plugin, String originValue) {
            return MediaMetadataUtils.getItemsCountWithValue("origin",
                originValue, plugin.getMetadataTable());
        }
    }

    // Utility methods
    private ImportStatus getImportStatus(Service service) {
        ImportStatus importStatus = null;
        // The first Service seen for a name is stored and used for later status messages, even if
        // a different instance with that name is passed afterwards.
        if (!this.servicesImportStatus.containsKey(service.getServiceName())) {
            importStatus = new ImportStatus(service);
            this.servicesImportStatus.put(service.getServiceName(), importStatus);
        } else {
            importStatus = this.servicesImportStatus.get(service.getServiceName());
        }
        return importStatus;
    }

    // ----------------------------------------- BusMessageHandler Methods --
    /**
     * Handle a message from the bus
     *
     * @param msg the message to be handled
     */
    @Override
    public void receiveMessage(BusMessage msg) {
        if (msg instanceof RefreshMessage) {
            RefreshMessage refreshMessage = (RefreshMessage)msg;
            
            RefreshablePlugin refreshablePlugin = refreshMessage.getRefreshablePlugin();
            // A refresh message without a plugin, or a plugin with null or empty media types,
            // leaves every status unchanged.
            if (refreshablePlugin == null) {
                return;
            }

            Vector<String> sapiMediaTypes = refreshablePlugin.getSapiMediaTypes();
            if (sapiMediaTypes != null && !sapiMediaTypes.isEmpty()) {
                // Every known service is updated with the plugin's types, since the message names
                // no service. Cancellation counts as failure whatever the code, and a
                // non-cancelled code other than 0, 1 or 2 changes nothing.
                for (ImportStatus importStatus : this.servicesImportStatus.values()) {
                    // Codes: 0 = started, 1 = succeeded, 2 = failed
                    if (refreshMessage.getCode() == 2 ||
                        refreshMessage.isCancelled()) {
                        importStatus.refreshFailedForTypes(sapiMediaTypes);
                    } else  {
                        if (refreshMessage.getCode() == 1) {
                            importStatus.refreshSucceededForTypes(sapiMediaTypes);
                        } else if (refreshMessage.getCode() == 0) {
                            importStatus.refreshStartedForTypes(sapiMediaTypes);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean runOnSeparateThread() {
        return false;
    }
}
