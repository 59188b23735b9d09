package us.elrotro.conferenceapp2.module.abstracts.event;

/**
 * Posted on the EventBus once a new configuration is stored, so the abstract screens reload.
 */
public class ConfigurationChangedEvent {
}
