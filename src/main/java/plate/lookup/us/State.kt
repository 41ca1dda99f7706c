package plate.lookup.us

/**
 * The US states (and DC) a plate can be searched in: [code] is the postal code the lookup sends,
 * [label] the name shown beside the plate.
 */
enum class State(val code: String, val label: String) {
    /**
     * displayName joins label and code, as in "District of Columbia (DC)". The 51 codes are
     * unique, so fromCode matches at most one.
     */
    ALABAMA("AL", "Alabama"), ALASKA("AK", "Alaska"), ARIZONA("AZ", "Arizona"), ARKANSAS("AR", "Arkansas"),
    CALIFORNIA("CA", "California"), COLORADO("CO", "Colorado"), CONNECTICUT("CT", "Connecticut"),
    DELAWARE("DE", "Delaware"), DISTRICT_OF_COLUMBIA("DC", "District of Columbia"), FLORIDA("FL", "Florida"),
    GEORGIA("GA", "Georgia"), HAWAII("HI", "Hawaii"), IDAHO("ID", "Idaho"), ILLINOIS("IL", "Illinois"),
    INDIANA("IN", "Indiana"), IOWA("IA", "Iowa"), KANSAS("KS", "Kansas"), KENTUCKY("KY", "Kentucky"),
    LOUISIANA("LA", "Louisiana"), MAINE("ME", "Maine"), MARYLAND("MD", "Maryland"),
    MASSACHUSETTS("MA", "Massachusetts"), MICHIGAN("MI", "Michigan"), MINNESOTA("MN", "Minnesota"),
    MISSISSIPPI("MS", "Mississippi"), MISSOURI("MO", "Missouri"), MONTANA("MT", "Montana"),
    NEBRASKA("NE", "Nebraska"), NEVADA("NV", "Nevada"), NEW_HAMPSHIRE("NH", "New Hampshire"),
    NEW_JERSEY("NJ", "New Jersey"), NEW_MEXICO("NM", "New Mexico"), NEW_YORK("NY", "New York"),
    NORTH_CAROLINA("NC", "North Carolina"), NORTH_DAKOTA("ND", "North Dakota"), OHIO("OH", "Ohio"),
    OKLAHOMA("OK", "Oklahoma"), OREGON("OR", "Oregon"), PENNSYLVANIA("PA", "Pennsylvania"),
    RHODE_ISLAND("RI", "Rhode Island"), SOUTH_CAROLINA("SC", "South Carolina"), SOUTH_DAKOTA("SD", "South Dakota"),
    TENNESSEE("TN", "Tennessee"), TEXAS("TX", "Texas"), UTAH("UT", "Utah"), VERMONT("VT", "Vermont"),
    VIRGINIA("VA", "Virginia"), WASHINGTON("WA", "Washington"), WEST_VIRGINIA("WV", "West Virginia"),
    WISCONSIN("WI", "Wisconsin"), WYOMING("WY", "Wyoming");

    /** The picker's and the toolbar's text. */
    val displayName: String
        get() = "$label ($code)"

    companion object {
        /**
         * An exact, case-sensitive match: "ca" or null gives null. Each call scans a fresh
         * values() array.
         */
        fun fromCode(code: String?): State? = values().firstOrNull { it.code == code }
    }
}
