package unnamed;

/**
 * Receives a one-time ticket from the API, or null when none could be had.
 */
public interface TicketCallback {
    void onTicket(String ticket);
}
