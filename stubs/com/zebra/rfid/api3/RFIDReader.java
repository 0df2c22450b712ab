package com.zebra.rfid.api3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.RFIDReader (served by no registry): a
 * simulated UHF reader. Its tag population is named by the system property "zebra.rfid.tags",
 * a comma-separated list of EPC or EPC:peakRSSI (dBm) entries, read when an inventory starts.
 * While an inventory runs, every round reads the tags that pass the pre-filters, queues them for
 * Actions.getReadTags and, with tag read events on, notifies the listeners.
 */
public class RFIDReader
{
    static final String TAGS_PROPERTY = "zebra.rfid.tags";
    static final short DEFAULT_PEAK_RSSI = -55;
    static final long ROUND_MILLIS = 100;

    public final ReaderEvents Events = new ReaderEvents();
    public final ReaderConfig Config = new ReaderConfig();
    public final Capabilities ReaderCapabilities = new Capabilities();
    public final ReaderActions Actions = new ReaderActions();
    private final String hostName;
    private volatile boolean connected;

    RFIDReader(String hostName)
    {
        this.hostName = hostName;
    }

    public boolean isConnected()
    {
        return connected;
    }

    public String getHostName()
    {
        return hostName;
    }

    public void connect()
    {
        // Connecting always succeeds in this stub, unlike the SDK's connect, which can fail with
        // InvalidUsageException or OperationFailureException.
        connected = true;
    }

    public void disconnect()
    {
        Actions.Inventory.stop();
        connected = false;
    }

    /** The device side: the reader's link drops. A run or a test calls this to simulate it. */
    public void linkLost()
    {
        disconnect();
        if (Events.readerDisconnectEvent)
        {
            RfidStatusEvents event = new RfidStatusEvents(STATUS_EVENT_TYPE.DISCONNECTION_EVENT);
            for (RfidEventsListener listener : Events.listeners) listener.eventStatusNotify(event);
        }
    }

    static List<TagData> tagsInField()
    {
        List<TagData> tags = new ArrayList<>();
        for (String entry : System.getProperty(TAGS_PROPERTY, "").split(","))
        {
            String[] parts = entry.trim().split(":");
            if (parts[0].isEmpty()) continue;
            short rssi = parts.length > 1 ? Short.parseShort(parts[1].trim()) : DEFAULT_PEAK_RSSI;
            tags.add(new TagData(parts[0].toUpperCase(), rssi));
        }
        return tags;
    }

    public static class ReaderEvents
    {
        final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<>();
        volatile boolean handheldEvent;
        volatile boolean tagReadEvent;
        volatile boolean attachTagDataWithReadEvent;
        volatile boolean readerDisconnectEvent;

        public void addEventsListener(RfidEventsListener listener)
        {
            if (!listeners.contains(listener)) listeners.add(listener);
        }

        public void removeEventsListener(RfidEventsListener listener)
        {
            listeners.remove(listener);
        }

        public void setHandheldEvent(boolean enabled)
        {
            handheldEvent = enabled;
        }

        public void setTagReadEvent(boolean enabled)
        {
            tagReadEvent = enabled;
        }

        public void setAttachTagDataWithReadEvent(boolean enabled)
        {
            attachTagDataWithReadEvent = enabled;
        }

        public void setReaderDisconnectEvent(boolean enabled)
        {
            readerDisconnectEvent = enabled;
        }
    }

    public static class ReaderConfig
    {
        public final AntennaSettings Antennas = new AntennaSettings();
        ENUM_TRIGGER_MODE triggerMode;
        boolean triggerModeEnabled;
        TriggerInfo.StartTriggerConfig startTrigger;
        TriggerInfo.StopTriggerConfig stopTrigger;

        public void setTriggerMode(ENUM_TRIGGER_MODE mode, boolean enabled)
        {
            triggerMode = mode;
            triggerModeEnabled = enabled;
        }

        public void setStartTrigger(TriggerInfo.StartTriggerConfig trigger)
        {
            startTrigger = trigger;
        }

        public void setStopTrigger(TriggerInfo.StopTriggerConfig trigger)
        {
            stopTrigger = trigger;
        }
    }

    /** One RF configuration per antenna; get hands out a copy that set writes back. */
    public static class AntennaSettings
    {
        private final Map<Integer, Integer> powerIndexes = new HashMap<>();

        public synchronized AntennaRfConfig getAntennaRfConfig(int antenna)
        {
            AntennaRfConfig config = new AntennaRfConfig();
            Integer index = powerIndexes.get(antenna);
            config.transmitPowerIndex = index == null ? 0 : index;
            return config;
        }

        public synchronized void setAntennaRfConfig(int antenna, AntennaRfConfig config)
        {
            powerIndexes.put(antenna, config.transmitPowerIndex);
        }
    }

    public static class AntennaRfConfig
    {
        private int transmitPowerIndex;

        public int getTransmitPowerIndex()
        {
            return transmitPowerIndex;
        }

        public void setTransmitPowerIndex(int index)
        {
            transmitPowerIndex = index;
        }
    }

    public static class Capabilities
    {
        /** Transmit power levels in tenths of a dBm, 10.0 to 30.0 dBm; a power index points in here. */
        private final int[] powerLevels = new int[201];

        Capabilities()
        {
            for (int i = 0; i < powerLevels.length; i++) powerLevels[i] = 100 + i;
        }

        public int[] getTransmitPowerLevelValues()
        {
            return powerLevels.clone();
        }
    }

    public class ReaderActions
    {
        public final PreFilters PreFilters = new PreFilters();
        public final InventoryControl Inventory = new InventoryControl();
        final ConcurrentLinkedQueue<TagData> reads = new ConcurrentLinkedQueue<>();

        /** Hands out up to max of the queued reads, oldest first. */
        public TagData[] getReadTags(int max)
        {
            List<TagData> drained = new ArrayList<>();
            TagData tag;
            while (drained.size() < max && (tag = reads.poll()) != null) drained.add(tag);
            return drained.toArray(new TagData[0]);
        }
    }

    public class InventoryControl
    {
        private Thread rounds;

        public synchronized void perform()
        {
            // Starting an inventory on a reader that is not connected throws an unchecked
            // IllegalStateException in this stub, while the SDK's perform reports failure through
            // InvalidUsageException or OperationFailureException.
            if (!connected) throw new IllegalStateException("reader not connected");
            if (rounds != null) return;
            Actions.reads.clear();
            List<TagData> field = tagsInField();
            rounds = new Thread(() -> runRounds(field), "rfid-inventory");
            rounds.setDaemon(true);
            rounds.start();
        }

        public synchronized void stop()
        {
            if (rounds != null) rounds.interrupt();
            rounds = null;
        }

        private void runRounds(List<TagData> field)
        {
            while (!Thread.currentThread().isInterrupted())
            {
                boolean read = false;
                for (TagData tag : field)
                {
                    if (!Actions.PreFilters.passes(tag.getTagID())) continue;
                    Actions.reads.add(tag);
                    read = true;
                }
                if (read && Events.tagReadEvent)
                {
                    for (RfidEventsListener listener : Events.listeners) listener.eventReadNotify(new RfidReadEvents());
                }
                try
                {
                    Thread.sleep(ROUND_MILLIS);
                }
                catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }
}
