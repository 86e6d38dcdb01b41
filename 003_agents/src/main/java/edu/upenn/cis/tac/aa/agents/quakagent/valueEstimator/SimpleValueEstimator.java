/*
 * Values a query as expected revenue per conversion, times conversion probability, times the share
 * of users with the query's focus level. The conversion probability is discounted by Id =
 * lambda^(max(0, sales - capacity)). Recent sales come from a sliding list of daily conversion
 * totals. updateState runs once per day and does several things in turn: it shifts that list,
 * updates a running average CTR per query, refreshes the user distribution, and writes today's
 * conversion rates into the shared daily reports. init must run before updateState or getValue,
 * because it creates the list and the CTR map.
 */
package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator;

import edu.umich.eecs.tac.props.Query;
import edu.umich.eecs.tac.props.QueryReport;
import edu.umich.eecs.tac.props.QueryType;
import edu.umich.eecs.tac.props.SalesReport;
import edu.upenn.cis.tac.aa.agents.common.CommonFunctions;
import edu.upenn.cis.tac.aa.agents.common.Config;
import edu.upenn.cis.tac.aa.agents.common.DailyReports;
import edu.upenn.cis.tac.aa.agents.common.GameInfo;
import edu.upenn.cis.tac.aa.agents.common.Log;
import edu.upenn.cis.tac.aa.agents.common.UserType;
import edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator.LearnedUserDistr;
import edu.upenn.cis.tac.aa.agents.quakagent.userDistrEstimator.UserDistrEstimator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A simple and naive value estimator
 * Value calculation:
      *-E[Revenue | conversion]*Pr{conversion|click, type u} Pr{u}
 */
public class SimpleValueEstimator extends AbstractValueEstimator {

    /**
     * Source of active-user counts and focus-level shares; created here and initialised in init.
     */
    protected UserDistrEstimator userDistr;

    // keeps track of the conversion history.  This is size window-1
    protected List<Integer> conversionList;
    /**
     * Seeded at 0.3 for every query in init, then kept as a running mean.
     */
    protected Map<Query, Double> averageCTR;
    protected double numDays;
    /**
     * Conversion total over the retained history plus the latest day; its span follows window.
     */
    protected int salesLastFiveDays;

    // constructor
    public SimpleValueEstimator() {
        super();
        userDistr = new LearnedUserDistr();
    }

    /**
     * The main function of the class.
     */
    public double getValue(Query query) {
        double value = getExpRevenue(query)*getPrConversion(query)*getPrFocusedShopper(query);
        // Side effect: getValue stores the Id estimate in the shared daily reports, where logStuff
        // reads it.
        this.dailyReports.lastId = getIdEst();

        // this function just tries to log a bunch of information
        logStuff(query, value);

        return value;
    }

    // this function just tries to log a bunch of information
    protected void logStuff(Query query, double value) {
        String manQ = query.getManufacturer();
        String compQ = query.getComponent();

        double predConv = 0.0;
        double predTomorrow = 0.0;
        // Predicts conversions for every query in the query space, so each getValue call loops
        // over all of it.
        for(Query q : gameInfo.querySpace) {
            predConv += predictTodayConversions(q);
            predTomorrow += predictTomorrowConversions(q);
        }

        String logMessage = "Query ("+manQ+","+compQ+"):";
        logMessage += " Ave CTR="+averageCTR.get(query);
        logMessage += "; past conversions="+salesLastFiveDays;
        logMessage += "; capacity="+capacity;
        logMessage += "; predicted Pr{conversion}="+getTodayConversionRate(query);
        logMessage += "; predicted conversions="+predConv;
        logMessage += "; tomorrow's conversions="+predTomorrow;
        logMessage += "; Id="+dailyReports.lastId;
        logMessage += "; last day bid="+this.dailyReports.getLastDayBid(query);
        logMessage += "; E[Revenue|conv]="+getExpRevenue(query);
        logMessage += "; Pr{Conv|click, u in Fl}="+getPrConversion(query);
        logMessage += "; Pr{u in Fl}="+getPrFocusedShopper(query);
        logMessage += "; value = "+value;
        log.info("SimpleValueEstimator","getValue",logMessage);
    }


    // return the expected revenue of a conversion
    protected double getExpRevenue(Query query) {
        String manQ = query.getManufacturer();
        // A wildcard manufacturer mixes the two revenues. Example: probManMatch 1/3, proRevenue 15
        // and baseRevenue 10 give 5 + 6.67 = 11.67.
        if (manQ == null) // that is, wildcard
            return (probManMatch*proRevenue)+
                (1-probManMatch)*baseRevenue;

        if (manSpecialty.equals(manQ))
            return proRevenue;
        else
            return baseRevenue;
    }


    // return the estimated conversion probability
    protected double getPrConversion(Query query) {
        return getConversionRate(query,getIdEst());
    }

    // return the conversion probability for a given Id
    protected double getConversionRate(Query query, double Id) {
        String compQ = query.getComponent();

        double baseline = f0baseline; // if f0
        // Any type other than focus level one or two keeps the F0 baseline.
        if (query.getType() == QueryType.FOCUS_LEVEL_ONE)
            baseline = f1baseline;
        else if (query.getType() == QueryType.FOCUS_LEVEL_TWO)
            baseline = f2baseline;

        double CSB = gameInfo.advertiserInfo.getComponentBonus();
        // A wildcard component mixes the boosted and plain rates by probCompMatch. For example,
        // 0.25 weights the eta-boosted rate by a quarter.
        if (compQ == null) // that is, wildcard
            return probCompMatch*CommonFunctions.etaFunction(baseline*Id, 1+CSB)+
                (1-probCompMatch)*(baseline*Id);

        if (compSpecialty.equals(compQ))
            return CommonFunctions.etaFunction(baseline*Id, 1+CSB);
        else
            return baseline*Id;
    }

    // return the proportion of focused shoppers for the query
    protected double getPrFocusedShopper(Query query) {
        UserType ut;
        // Any type that is neither F0 nor F1 is counted as F2.
        if(query.getType() == QueryType.FOCUS_LEVEL_ZERO)
            ut = UserType.F0;
        else if(query.getType() == QueryType.FOCUS_LEVEL_ONE)
            ut = UserType.F1;
        else
            ut = UserType.F2;
        return userDistr.proportionQuery(ut, query);
    }

    // return the expected capacity discount Id
    protected double getIdEst() {
        // Averages Id over every possible count of tomorrow's conversions from 0 to T, weighting
        // each equally. Example: 350 sales so far, capacity 300, lambda 0.9 and T = 2 give the
        // mean of 0.9^50, 0.9^51 and 0.9^52. Here T is always 0, so only the 0.9^50 term remains.
        int totalConversions = getPastConversions();
        int totalTomorrowConversions = 0;
        for(Query query : gameInfo.querySpace) {
            int predictedConversions = predictTodayConversions(query);
            totalConversions += predictedConversions;
            totalTomorrowConversions += predictTomorrowConversions(query);
        }
        // this estimates the average Id over a number of possible
        // outcomes.

        double IdAve = 0.0;
        for(int i=0; i<=totalTomorrowConversions; i++) {
            int totalConv = totalConversions + i;
            int diff = Math.max(0,totalConv-capacity);
            IdAve += Math.pow(lambda,diff);
        }
        // The divisor is T + 1, so T = 0 divides by one.
        IdAve = IdAve/(totalTomorrowConversions+1);

        return IdAve;
    }

    protected int predictTodayConversions(Query query) {
        int totalUsers = userDistr.totalActiveUsers(query);
        double predictedCTR = averageCTR.get(query);

        // we don't want to overestimate!
        double bid = this.dailyReports.getLastDayBid(query);
        // A bid at or below 0.25 is taken to win no clicks, so the query predicts zero
        // conversions.
        if(bid<=.25) {
            predictedCTR = 0.0;
        }


        double expectedConversions = (totalUsers * predictedCTR *
                getTodayConversionRate(query));
        // Rounding up makes any positive expectation count as at least one conversion.
        return (int) Math.ceil(expectedConversions);
    }

    protected double getTodayConversionRate(Query query) {
        // Uses only recorded sales. Example: 350 sales against capacity 300 give a discount of
        // lambda^50.
        int todayDiff = Math.max(0,salesLastFiveDays-capacity);
        double Id = Math.pow(lambda, todayDiff);
        return getConversionRate(query,Id);
    }


    protected int getPastConversions() {
        int numConversions = 0;
        // Exits the process if the history holds more than window-1 entries.
        if(conversionList.size()>window-1) {
            log.severe("SimpleValueEstimator","getPastConversions","conversion list too large.");
            System.exit(1);
        }
        for(int i=0; i<conversionList.size(); i++) {
            numConversions += conversionList.get(i);
        }
        return numConversions;
    }

    // This function is designed for classes which support
    // more advanced forms of value determination
    protected int predictTomorrowConversions(Query query) {
        // Returning zero reduces getIdEst to a single Id term; subclasses override this.
        return 0;
    }

    public void updateState(DailyReports dailyReports) {
        super.updateState(dailyReports);

        SalesReport sr = dailyReports.getLatestSalesReport();
        QueryReport qr = dailyReports.getLatestQueryReport();
        // Counted before the CTR update, so on the first day numDays is 1 and the seeded CTR is
        // left unchanged.
        this.numDays += 1.0;

        // Dropping the oldest entry first keeps the list at window-1 entries after today's total
        // is appended.
        truncateConversionList();

        int todayConversions = 0;
        for(Query query : gameInfo.querySpace) {
            // update conversions
            todayConversions += sr.getConversions(query);

            // update CTR
            int numClicks = qr.getClicks(query);
            int numImpressions = qr.getImpressions(query);
            double lastCTR = 0;
            double convPr = 0.0;
            if(numImpressions>0 && numDays>1) {
                lastCTR = (double) numClicks/numImpressions;
                // Running mean. Example: numDays 3, average 0.3 and today's CTR 0.6 give (2*0.3 +
                // 0.6)/3 = 0.4.
                averageCTR.put(query,
                        ((numDays-1)*averageCTR.get(query) + lastCTR)/ numDays);
            }
            if(numClicks>0) {
                convPr = (double) sr.getConversions(query)/numClicks;
            }
            log.info("SimpleValueEstimator","updateState",query.toString()+
                ": num conversions yesterday="+sr.getConversions(query)+" CTR="
                    +lastCTR+" convRate="+convPr);
        }

        log.info("SimpleValueEstimator","updateState","total conversions yesterday="
            +todayConversions);
        log.info("SimpleValueEstimator","updateState",
            "num conversions before="+getPastConversions());

        // update our estimate of Id
        salesLastFiveDays = todayConversions+getPastConversions();
        conversionList.add(todayConversions);

        // update the user distribution estimate
        userDistr.updateState(dailyReports);

        // Runs after salesLastFiveDays is updated, because the rate it publishes is discounted by
        // that total.
        for(Query query : gameInfo.querySpace) {
            double prConv = getTodayConversionRate(query);
            dailyReports.updateLastDayPrConv(query, prConv);
        }
    }

    protected void truncateConversionList() {
        if(conversionList.size()==window-1) {
            conversionList.remove(0);
        }
    }


    public void init(GameInfo gameInfo, Log log, Config config) {
        super.init(gameInfo, log, config);
        userDistr.init(gameInfo, log, config);
        numDays = 0;
        conversionList = new ArrayList<Integer>();
        averageCTR = new HashMap<Query, Double>();
        for(Query query : gameInfo.querySpace) {
            averageCTR.put(query, 0.3);
        }
        // Integer arithmetic assumes selling at capacity until now. Example: window 5 and capacity
        // 400 give 320, with entries of 80 each.
        salesLastFiveDays = (window-1)*capacity/window;
        // assume that we've been selling at capacity until now.
        for(int i=0; i<window-1; i++) {
            conversionList.add(capacity/window);
        }
        // Adds window-1 entries, drops one, then appends one, leaving window-1 entries. For
        // example, four entries with window 5.
        truncateConversionList();
        conversionList.add(capacity/window);

    }

    /**
     * Empties the collections but keeps them allocated; init creates new ones.
     */
    public void cleanup() {
        userDistr.cleanup();
        conversionList.clear();
        averageCTR.clear();
    }

}
