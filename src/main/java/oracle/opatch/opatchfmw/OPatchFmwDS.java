package oracle.opatch.opatchfmw;

/**
 * The data a Fusion Middleware patch carries for the domain.
 */
public class OPatchFmwDS
{
    /** One application of deploy.xml and what patching it asks of the domain. */
    public static class DeployDS
    {
        /**
         * Each value is fixed at construction. The three flags are independent, so any combination
         * of redeploy and restarts can be requested.
         */
        private final String applicationName;
        private final boolean redeploy;
        private final boolean applicationRestart;
        private final boolean containerRestart;

        public DeployDS(String applicationName, boolean redeploy, boolean applicationRestart, boolean containerRestart)
        {
            this.applicationName = applicationName;
            this.redeploy = redeploy;
            this.applicationRestart = applicationRestart;
            this.containerRestart = containerRestart;
        }

        public String getApplicationName() { return applicationName; }

        public boolean isRedeploy() { return redeploy; }

        public boolean isApplicationRestart() { return applicationRestart; }

        public boolean isContainerRestart() { return containerRestart; }
    }
}
