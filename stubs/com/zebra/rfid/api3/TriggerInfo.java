package com.zebra.rfid.api3;

/**
 * Stand-in for the reader SDK class com.zebra.rfid.api3.TriggerInfo (served by no registry):
 * the start and stop triggers of an inventory, handed to the reader's Config.
 */
public class TriggerInfo
{
    public final StartTriggerConfig StartTrigger = new StartTriggerConfig();
    public final StopTriggerConfig StopTrigger = new StopTriggerConfig();

    public static class StartTriggerConfig
    {
        START_TRIGGER_TYPE type = START_TRIGGER_TYPE.START_TRIGGER_TYPE_IMMEDIATE;

        public void setTriggerType(START_TRIGGER_TYPE type)
        {
            this.type = type;
        }
    }

    public static class StopTriggerConfig
    {
        STOP_TRIGGER_TYPE type = STOP_TRIGGER_TYPE.STOP_TRIGGER_TYPE_IMMEDIATE;

        public void setTriggerType(STOP_TRIGGER_TYPE type)
        {
            this.type = type;
        }
    }
}
