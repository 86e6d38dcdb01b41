/*
 * Supplies the shared setup for the query value estimators: init reads the revenue and focus-level
 * conversion baselines from the config and copies distribution-capacity settings and specialties
 * from the game info. It also derives the revenue for a specialty match and the chance that a
 * wildcard query matches a specialty. Subclasses read these protected fields, so init must run
 * before any estimate is made.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator;

import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;

/**
 * An abstract ValueEstimator class for holding common data
 */
public abstract class AbstractValueEstimator implements ValueEstimator {

    protected GameInfo gameInfo;
    protected DailyReports dailyReports;
    protected Log log;

    protected Config config;    // configuration info for now

    protected double baseRevenue;   // base revenue
    protected double proRevenue;
    /**
     * Chance that a wildcard manufacturer turns out to be our specialty, assuming each
     * manufacturer is equally likely.
     */
    protected double probManMatch;

    protected double probCompMatch;
    protected double f0baseline;
    protected double f1baseline;
    protected double f2baseline;

    protected double lambda;   // conversion discount
    protected int window;
    protected int capacity;

    protected String manSpecialty;
    protected String compSpecialty;

    public void init(GameInfo gameInfo, Log log, Config config) {
        this.gameInfo = gameInfo;
        this.log = log;
        this.config = config;

        baseRevenue = Double.valueOf(config.getProperty("baseRevenue"));
        // Example: baseRevenue 10 and manufacturer bonus 0.5 give proRevenue 15.
        proRevenue = baseRevenue*(1.0 + gameInfo.advertiserInfo.getManufacturerBonus());

        int numManufacturers = gameInfo.retailCatalog.getManufacturers().size();
        int numComponents = gameInfo.retailCatalog.getComponents().size();
        // Example: three manufacturers give 1/3.
        probManMatch = 1.0/numManufacturers;
        probCompMatch = 1.0/numComponents;

        f0baseline = Double.valueOf(config.getProperty("F0baseline"));
        f1baseline = Double.valueOf(config.getProperty("F1baseline"));
        f2baseline = Double.valueOf(config.getProperty("F2baseline"));

        lambda = gameInfo.advertiserInfo.getDistributionCapacityDiscounter();
        window = gameInfo.advertiserInfo.getDistributionWindow();
        capacity = gameInfo.advertiserInfo.getDistributionCapacity();

        manSpecialty = gameInfo.advertiserInfo.getManufacturerSpecialty();
        compSpecialty = gameInfo.advertiserInfo.getComponentSpecialty();
    }

    public void updateState(DailyReports dailyReports) {
        // Only stores the latest reports, which subclasses read later.
        this.dailyReports = dailyReports;
    }

}
