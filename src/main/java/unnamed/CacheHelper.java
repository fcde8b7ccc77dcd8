package unnamed;

/**
 * Type of BaseApp.cacheHelper, a field nothing sets or reads.
 */
public class CacheHelper {
}
