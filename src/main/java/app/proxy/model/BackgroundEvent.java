package app.proxy.model;

/**
 * Posted on EventBus when the app's last started activity stops, that is, the app goes to the
 * background. It carries no data.
 */
public class BackgroundEvent {
}
