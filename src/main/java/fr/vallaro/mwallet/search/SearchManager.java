/*
 * Holds the search state shared by the background tasks and the UI in one lazily created
 * singleton. It keeps the loaded categories, the user's selected categories, the search location
 * and radius, and the results. SearchCategory pairs a type (agent or merchant) with a numeric id,
 * and each type hands out a sequence of distinct colors to its categories. SearchResult looks up
 * its category in the singleton when it is constructed, so categories must be loaded before
 * results are built. Sorted results are cached and rebuilt after adding or clearing results.
 */
package fr.vallaro.mwallet.search;

import android.graphics.Color;
import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.config.LocaleManager;
import app.location.provider.LocationProvider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SearchManager {

    private static Logger logger = LoggerFactory.getLogger(SearchManager.class);



    /**
     *
     * Class for Agents/Merchants categories
     *
     */
    public static class SearchCategory {

        /**
         * A category kind identified by its key string; equality uses only the key. Each instance
         * holds an HSV color cursor that advances every time a color is handed out.
         */
        public static class CategoryType {
            private String key;
            private String label;
            private float[] hsv;
            private int rgb;

            private CategoryType(String key) {
                this.key = key;

                byte[] bytes = key.getBytes();
                // The seed color takes the first three bytes of the key as red, green and blue,
                // e.g. "AGENT" gives 'A','G','E' = 0x41,0x47,0x45, so 0xFF414745, and "MERCHANT"
                // gives 0xFF4D4552. Keys must be at least three bytes long.
                this.rgb = (0xFF << 24) |
                        (bytes[0] << 16) |
                        (bytes[1] << 8) |
                        bytes[2];
                logger.debug("Initial color: {} = {}", this.key, Integer.toHexString(this.rgb));

                this.hsv = new float[3];
                Color.colorToHSV(this.rgb, hsv);

                // Only the seed's hue is kept; saturation and brightness are fixed so every
                // generated color has the same vividness.
                hsv[1] = 0.6f;
                hsv[2] = 0.99f;
            }

            /**
             * Returns the color at the current hue, then moves the hue on by the golden-ratio
             * fraction of the circle. Successive calls therefore spread colors around the wheel
             * instead of clustering them.
             */
            public int nextColor() {
                int c = Color.HSVToColor(hsv);

                double golden_ratio = 0.618033988749895;
                logger.debug("Hue: {} / Golden: {}", hsv[0], golden_ratio);
                // Hue is converted to a 0..1 fraction, shifted by about 0.618 and wrapped, e.g.
                // hue 0 becomes 0.618 and then 222.5 degrees; a second call gives 1.236 % 1 =
                // 0.236, i.e. 85 degrees.
                float h = (float)((double)(hsv[0] / 360f) + golden_ratio);
                logger.debug("Intermediate hue: {}", h);
                hsv[0] = (h % 1) * 360;
                logger.debug("Final hue: {}", hsv[0]);

                logger.debug("Next color: {}", Integer.toHexString(c));

                return c;
            }

            public String getKey() {
                return key;
            }

            /**
             * Localized once on first call from the lower-cased key plus "_label", e.g.
             * "agent_label", and cached after that.
             */
            public String getLabel() {
                if(this.label==null) {
                    this.label = LocaleManager.getInstance().localize(key.toLowerCase() + "_label");
                }
                return this.label;
            }

            @Override
            public boolean equals(Object obj) {
                return obj instanceof CategoryType && this.key.equals(((CategoryType) obj).key);
            }
        }

        public static final SearchCategory.CategoryType AGENT = new SearchCategory.CategoryType("AGENT");
        public static final SearchCategory.CategoryType MERCHANT = new SearchCategory.CategoryType("MERCHANT");

        private CategoryType type;
        private Integer id;

        private String name;
        /**
         * Null until the first getColor call.
         */
        private Integer color = null;


        private SearchCategory(CategoryType type, Integer id, String name) {
            this.type = type;
            this.id = id;
            this.name = name;
        }

        /**
         * Takes the next color from its type's shared cursor on first use and then keeps it. Which
         * color a category gets therefore depends on the order in which categories of the same
         * type first ask for one.
         */
        public int getColor() {
            if(color==null)
                color = type.nextColor();
            return color;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public CategoryType getType() {
            return type;
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof SearchCategory) {
                SearchCategory comparedCat = (SearchCategory) obj;
                // Two categories are equal when both type and id match; the name is ignored. The
                // list lookups in addCategory, selectCategory and unselectCategory rely on this.
                return comparedCat.id.equals(this.id) &&  comparedCat.type.equals(this.type);
            }

            return false;
        }

        public static SearchCategory agentCategory(Integer id, String name) {
            return new SearchCategory(AGENT, id, name);
        }

        public static SearchCategory merchantCategory(Integer id, String name) {
            return new SearchCategory(MERCHANT, id, name);
        }
    }

    /**
     * One agent or merchant returned by a search, with contact details and a position.
     */
    public static class SearchResult {

        /**
         * A random id generated per instance; findResultById matches on it.
         */
        private String uuid = UUID.randomUUID().toString();

        public String name = null;

        public String description = null;

        private String shortCode = null;
        public SearchCategory category = null;

        public boolean hasShortCode(){ return this.shortCode!=null; };

        public String getId() {
            return this.uuid;
        }

        public String getShortCode() {
            return shortCode;
        }

        public void setShortCode(String sc) {
            // Stores an empty string as null, so hasShortCode is false for both null and "".
            this.shortCode = sc==null || "".equals(sc)? null : sc;
        }

        public String contactPhone = null;
        public String email = null;
        public String address = null;
        public String picture = null;

        public Location position = null;

        public SearchResult(String name,
                            int categoryId,
                            SearchCategory.CategoryType categoryType,
                            String description,
                            float lat,
                            float lng,
                            String contactPhone,
                            String email,
                            String address,
                            String picture ) {

            // Resolves the category by type and id against the categories currently loaded in the
            // singleton. An id that is not loaded throws, and SearchTask catches that and skips
            // the entry.
            if((this.category = SearchManager.getInstance().getCategory(categoryType, categoryId))==null) {
                throw new IllegalArgumentException("A result tried to be created with an unknown category.");
            }

            this.name = name;
            this.description = description;
            this.shortCode = null;

            // The provider string only labels the Location; the position holds just the given
            // coordinates.
            this.position = new Location("SearchResult");
            this.position.setLongitude(lng);
            this.position.setLatitude(lat);

            this.contactPhone = contactPhone;
            this.email = email;
            this.address = address;

            this.picture = picture;


            logger.debug("{} {} {}", this.category.getName(), this.name, position.toString());
        }

        private float distanceKmTo(Location target) {
            // Location.distanceTo returns meters, so dividing by 1000 gives kilometers.
            return target.distanceTo(position)/1000;
        }

        public float getDistance() {
            return getDistanceKm(false);
        }

        /**
         * Returns -1 when device location is not enabled, unless micro_position is true. Otherwise
         * it measures from the last known device location if that is enabled, or else from the
         * search location set in the singleton.
         */
        public float getDistanceKm(boolean micro_position) {
            if(!LocationProvider.getInstance().isLocationEnabledFor(true) && micro_position==false) {
                return -1;
            }
            // With micro_position true and device location disabled, this measures from
            // SearchManager's search location, which must then be non-null.
            return distanceKmTo(LocationProvider.getInstance().isLocationEnabledFor(true)? LocationProvider.getInstance().getLastKnownLocation() :  SearchManager.getInstance().getLocation());
        }
    }

    private static SearchManager instance = null;
    /**
     * Created on the first call and shared by every caller afterwards.
     */
    public static SearchManager getInstance() {
        // create singleton instance
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    /**
     * Orders results by ascending distance with micro_position true, so the search location is
     * used when device location is off. Null entries sort before non-null ones.
     */
    private static Comparator<SearchResult> distanceComparator = new Comparator<SearchResult>() {
        @Override
        public int compare(SearchResult lhs, SearchResult rhs) {
            if(lhs!=null && rhs==null) {return 1;}
            else if(lhs==null && rhs!=null) { return -1;}
            else if(lhs==null) { return 0; }
            else if((lhs.getDistanceKm(true) - rhs.getDistanceKm(true))>0) {return 1;}
            else if((lhs.getDistanceKm(true) - rhs.getDistanceKm(true))<0) {return -1;}

            return 0;
        }
    };

    private ArrayList<SearchCategory> categories = new ArrayList<>();
    private ArrayList<SearchCategory> selectedCategories = new ArrayList<>();
    private Location location = null;
    /**
     * A value of 0 or less means no radius; SearchTask then sends a null radius parameter.
     */
    private double radius = 0;
    private ArrayList<SearchResult> results = new ArrayList<>();
    /**
     * A cached unmodifiable view over results once sorted; null means it must be sorted again.
     */
    private List<SearchResult> sortedResults = null;

    private SearchManager() {}

    /**
     * Ignores a category equal in type and id to one already stored, so reloading cannot duplicate
     * entries.
     */
    public void addCategory(SearchCategory category) {
        if(categories.contains(category))
            return;
        categories.add(category);
    }

    public void addResult(SearchResult result) {
        this.results.add(result);
        // Invalidates the sorted cache so the new result gets sorted in on the next
        // getSortedResults.
        sortedResults = null;
    }

    public void clearCategories() {
        logger.warn("Clearing search categories");
        categories.clear();
    }

    public void clearResults() {
        logger.warn("Clearing search results");
        results.clear();
        sortedResults = null;
    }

    public List<SearchResult> getResults() {
        logger.debug("Results: " +results.size());
        return results;
    }

    /**
     * Returns null for a null or empty id, or when no result has that generated id.
     */
    public SearchResult findResultById(String id) {
        if(id!=null && !"".equals(id)) {
            for (SearchResult res : results) {
                if (id.equals(res.getId())) {
                    return res;
                }
            }
        }
        return null;
    }

    public List<SearchCategory> getCategories() {
        // A read-only view of the live list, so callers see later additions and clears.
        return Collections.unmodifiableList(categories);
    }

    /**
     * Linear scan; returns null when no loaded category has this type and id.
     */
    public SearchCategory getCategory(SearchCategory.CategoryType type, Integer id) {
        Iterator<SearchCategory> cat = categories.iterator();

        while(cat.hasNext()) {
            SearchCategory c = cat.next();

            if(c.getType().equals(type) && c.getId().equals(id)) {
                return c;
            }
        }

        return null;
    }

    public Map<SearchCategory.CategoryType,List<SearchCategory>> getCategoriesByType() {
        // LinkedHashMap keeps types in the order they first appear in the category list, and each
        // group keeps list order.
        Map<SearchCategory.CategoryType,List<SearchCategory>> categoryGroup = new LinkedHashMap<>();

        Iterator<SearchCategory> i = this.categories.iterator();

        while(i.hasNext()) {
            SearchCategory cat = i.next();
            if(!categoryGroup.containsKey(cat.getType())) {
                categoryGroup.put(cat.getType(), new ArrayList<SearchCategory>());
            }

            categoryGroup.get(cat.getType()).add(cat);
        }

        return categoryGroup;
    }

    public Location getLocation() {
        return this.location;
    }

    public double getRadius() {
        return this.radius;
    }

    public List<SearchCategory> getSelectedCategories() {
        return Collections.unmodifiableList(selectedCategories);
    }

    public List<SearchResult> getSortedResults() {
        if(sortedResults==null) {
            Collections.sort(results, distanceComparator);
            // Sorting happens in place on results, so getResults also returns the sorted order
            // afterwards; the cached value is a read-only view over the same list.
            sortedResults = Collections.unmodifiableList(results);
        }

        logger.debug("Sorted results: " + sortedResults.size());

        return sortedResults;
    }

    public void clearSelectedCategories() {
        logger.debug("Categories selection reset");
        selectedCategories.clear();
    }

    public void selectCategory(SearchCategory category) {
        logger.debug("Selected category: {}-{}", category.getType().getKey(), category.getId());
        // Selecting an already selected category (same type and id) does nothing.
        if(selectedCategories.contains(category))
            return;
        selectedCategories.add(category);
    }

    public void setLocation(Location target) {
        logger.debug("New search location: {}", target);
        this.location = target;
    }

    public void setRadius(double rad) {
        this.radius = rad;
    }

    public void unselectCategory(SearchCategory category) {
        logger.debug("Unselected category: {}-{}", category.getType().getKey(), category.getId());
        // remove matches with SearchCategory.equals and returns false when the category was not
        // selected.
        if(selectedCategories.remove(category)) {
            logger.debug("Unselected category is effective: {}-{}", category.getType().getKey(), category.getId());
        }
    }



}
