package unnamed;

/**
 * Events of a flow ad; no platform reports any yet.
 */
public abstract class FlowAdListener
{
}
