/*
 * Produces user-facing strings from app resources: an internet error message, plural-aware counts
 * of votes and time units, and a comma-separated join of text values. The plural methods read the
 * static pluralResources of MainFragmentActivity and return an empty string while it is null.
 */
package us.elrotro.conferenceapp2.utils;

import com.meetingapplication.play.R;

import java.util.ArrayList;

import us.elrotro.conferenceapp2.MainFragmentActivity;

public class StringUtils {

    public static String getInternetError(){
        // Relies on the static context of MainFragmentActivity being available.
        return MainFragmentActivity.getContext().getResources().getString(R.string.dialog_internet_fail);
    }

    public static String getVotes(int votes){
        if(MainFragmentActivity.pluralResources != null) {
            // The count both selects the plural form and fills the format argument. The other
            // plural methods work the same way.
            return MainFragmentActivity.pluralResources.getQuantityString(R.plurals.votes, votes, votes);
        } else {
            return "";
        }
    }

    public static String getSeconds(int seconds){
        if(MainFragmentActivity.pluralResources != null) {
            return MainFragmentActivity.pluralResources.getQuantityString(R.plurals.seconds, seconds, seconds);
        } else{
            return "";
        }
    }

    public static String getMinutes(int minutes){
        if(MainFragmentActivity.pluralResources != null) {
            return MainFragmentActivity.pluralResources.getQuantityString(R.plurals.minutes, minutes, minutes);
        } else{
            return "";
        }
    }

    public static String getHours(int hours){
        if(MainFragmentActivity.pluralResources != null) {
            return MainFragmentActivity.pluralResources.getQuantityString(R.plurals.hours, hours, hours);
        } else{
            return "";
        }
    }

    public static String getDays(int days){
        if(MainFragmentActivity.pluralResources != null) {
            return MainFragmentActivity.pluralResources.getQuantityString(R.plurals.days, days, days);
        } else{
            return "";
        }
    }

    public static String join(ArrayList<String> array){
        String result = "";
        for(int i = 0; i < array.size(); i++){
            // Null and empty entries are skipped, and the separator goes only between kept values.
            // For example, ["a", null, "", "b"] gives "a, b", and an empty list gives "".
            if(array.get(i) != null && !array.get(i).isEmpty()){
                result += result.isEmpty() ? array.get(i) : ", " + array.get(i);
            }
        }
        return result;
    }

}
