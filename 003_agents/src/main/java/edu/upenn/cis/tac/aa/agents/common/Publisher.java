/*
 * Ranks bidders into ad positions and prices each position. Each added player is wrapped with a
 * score of its quality score raised to squash times a slightly jittered bid, and the TreeSet keeps
 * scores highest first. getPosition reads a player's 1-based rank, and getPayment charges the next
 * score down divided by the payer's quality score raised to squash. The score is fixed when the
 * player is added, so setSquash must be called before addPlayer to take effect.
 */
package edu.upenn.cis.tac.aa.agents.common;

import java.util.Collection;
import java.util.Random;
import java.util.TreeSet;

/*
 * Calculate position and price for advertisement
 */
public class Publisher {

    TreeSet<RankablePlayer> rankedPlayers =
            new TreeSet<RankablePlayer>();
    double squash;

    public Publisher() {
    	// With squash 0, quality is ignored and every score is just the bid.
    	squash = 0.0;
    }
    
    public void setSquash(double q){
    	squash = q;
    }

    public void clearPlayers() {
        this.rankedPlayers.clear();
    }

    public void addPlayers(Collection<Player> players){
        for(Player player : players) {
            this.addPlayer(player);
        }
    }
    
    public void addPlayer(Player player){
        this.rankedPlayers.add(new RankablePlayer(player, squash));
    }

    public int getPosition(Player player){
        int position = 1;
        for(RankablePlayer rp : this.rankedPlayers) {
            Player p = rp.getPlayer();
            if(player.equals(p)) {
                return position;
            }
            else {
                position++;
            }
        }
        // A player not in the ranking gets size plus one, e.g. 4 when there are three players.
        return position;
    }

    public double getPayment(Player me, int position){
        int curPosition = 1;
        for(RankablePlayer rp : this.rankedPlayers) {
            // Position 2 of 3 pays from the 3rd entry; the lowest position has nothing below it
            // and pays 0.
            if ((position+1) == curPosition) {
                return getPrice(rp.getProduct(), me.getQualityScore());
            }
            else {
                curPosition++;
            }
        }
        return 0.0;
    }

    protected double getPrice(double product, double myQuality) {
        return (product / Math.pow(myQuality, squash));
    }


    class RankablePlayer implements Comparable<Object> {

        double product = 0.0;

        Player player = null;

        public RankablePlayer(Player p, double q) {
        	Random rand = new Random();
        	
        	double bid = p.getBid();
        	// Adds up to 0.0001; TreeSet treats a compareTo of 0 as a duplicate and keeps only one
        	// of two equal scores.
        	bid += rand.nextDouble()/10000; // randomizing the bid slightly to break ties
            
            product = Math.pow(p.getQualityScore(), q) * bid;
            
            player = p;
        }

        public double getProduct() {
            return this.product;
        }

        public Player getPlayer() {
            return this.player;
        }

        // Higher values come first
        public int compareTo(Object rankable) {
            if(!(rankable instanceof RankablePlayer)) {
                throw new ClassCastException("Can't rank!!");
            }
            RankablePlayer rp = (RankablePlayer)rankable;
            // The larger score sorts first, which gives descending order.
            if(rp.product < this.product) {
                return -1;
            }
            else if(rp.product > this.product) {
                return 1;
            }
            else {
                return 0;
            }
        }

        public boolean equals(RankablePlayer rankable) {
            return this.product == rankable.product;
        }

    }
}
