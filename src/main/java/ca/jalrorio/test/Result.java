package ca.jalrorio.test;

/**
 * A single test result.
 */
class Result {
    /**
     * An explanation of the test or assertion.
     */
    String expect;
    /**
     * The test's status. Failed tests also use the <code>details</code> string to communicate.
     */
    Status status;
    /**
     * Additional details. For <code>ERR</code> and <code>FAIL</code> tests, this represents additional information.
     * For <code>LOG</code> statements, it is the details of the log.
     */
    String details;
    /**
     * An exception thrown during the test, if any.
     */
    Throwable exception;
    
    /**
     * The status of a test result.
     */
    enum Status {
        /** The test passed. */
        PASS(Util.Color.GREEN, "✓"),
        /** The test failed. */
        FAIL(Util.Color.RED, "✘"),
        /** The test was skipped.
         * This is the result of a test that does not run because an earlier test failed.
         * They will be <code>WHITE</code> in color, and <code>-</code> in icon.*/
        SKIP(Util.Color.WHITE, "-"),
        /** An unexpected error (exception) occurred during testing,
         * or outside of an explicit test. This is displayed as <code>MAGENTA</code>,
         * with the icon <code>✦</code>.*/
        ERR(Util.Color.MAGENTA, "✦"),
        /** A log statement is generated. It will have its logged message displayed.
         * The color is <code>CYAN</code> and the icon is <code>⚑</code>.   */
        LOG(Util.Color.CYAN, "⚑");
        
        /**
         * The color with which this status will be displayed.
         */
        public final Util.Color color;
        /**
         * An icon representing this status.
         */
        public final String icon;
        
        /**
         * Color and icon are final for each constant, so every result of one status prints the
         * same way. Framework reads both fields directly when printing, and for LOG entries
         * appends the color itself before the icon.
         */
        Status(Util.Color color, String icon) {
            this.color = color;
            this.icon = icon;
        }
    }
}
