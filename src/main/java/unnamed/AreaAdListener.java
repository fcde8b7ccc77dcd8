package unnamed;

/**
 * Events of a area ad; no platform reports any yet.
 */
public abstract class AreaAdListener
{
}
