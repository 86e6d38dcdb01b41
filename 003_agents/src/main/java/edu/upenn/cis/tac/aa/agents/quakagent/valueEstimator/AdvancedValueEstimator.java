package edu.upenn.cis.tac.aa.agents.quakagent.valueEstimator;

import edu.umich.eecs.tac.props.Query;

public class AdvancedValueEstimator extends SimpleValueEstimator {

    protected int getPastConversions() {
        int numConversions = 0;
        if(conversionList.size()>window-2) {
            log.severe("SimpleValueEstimator","getPastConversions","conversion list too large.");
            System.exit(1);
        }
        for(int i=0; i<conversionList.size(); i++) {
            numConversions += conversionList.get(i);
        }
        return numConversions;
    }

    protected void truncateConversionList() {
        if(conversionList.size()==window-1) {
            conversionList.remove(0);
        }
        if(conversionList.size()==window-2) {
            conversionList.remove(0);
        }
    }


    // Estimates tomorrow's conversions for a query.  If we believe that
    // the current value of the query is too low, no conversions are
    // expected tomorrow.

    protected int predictTomorrowConversions(Query query) {
        int totalUsers = userDistr.totalActiveUsers(query);
        double predictedCTR = averageCTR.get(query);


        // don't play any game if we think no conversions are going to happen.
        double valueCurrent = getExpRevenue(query)*getPrConversionCurrent(query)*
            getPrFocusedShopper(query);
        if(valueCurrent<=.5) {
            return 0;
        }

        double expectedConversions = (totalUsers * predictedCTR *
                    getTomorrowConversionRate(query));
        return (int) Math.ceil(expectedConversions);
    }


    // estimates tomorrow's conversion based on capacity estimate.
    protected double getTomorrowConversionRate(Query query) {
        int totSales = salesLastFiveDays;
        for (Query q : gameInfo.querySpace) {
            totSales +=predictTodayConversions(q);
        }
        int tomorrowDiff = Math.max(0,totSales-capacity);
        double Id = Math.pow(lambda, tomorrowDiff);
        return getConversionRate(query,Id);
    }

    // Gets the current conversion rate without using an estimate
    // of tomorrow's conversions.
    protected double getPrConversionCurrent(Query query) {
        return (getConversionRate(query,getIdEstCurrent()));
    }

    protected double getIdEstCurrent() 
    {
        int totalConversions = getPastConversions();
        for(Query query : gameInfo.querySpace) {
            int predictedConversions = predictTodayConversions(query);
            totalConversions += predictedConversions;
        }
        int diff = Math.max(0,totalConversions-capacity);
        return Math.pow(lambda,diff);
    }
}
