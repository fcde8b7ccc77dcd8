package unnamed;

/**
 * Events of a carousel ad; no platform reports any yet.
 */
public abstract class CarouselAdListener
{
}
