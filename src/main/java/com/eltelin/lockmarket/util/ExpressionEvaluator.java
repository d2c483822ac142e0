/*
 * Evaluates small layout expressions. Variables starting with # are replaced by values from
 * ThemeHelper, and if what remains holds only digits, dots, parentheses and + - * /, the
 * arithmetic is reduced to one integer string. Parenthesised groups are reduced first by
 * evaluateMulDiv, which applies multiplication and division before addition and subtraction
 * through evaluateAddSub. Each step rewrites the string until no operator pattern matches. Any
 * other input comes back with only its variables substituted.
 */
package com.eltelin.lockmarket.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ExpressionEvaluator {
	
	public static String removeHashes(String exp) {
        if(exp!=null)
        {
            // Removes every '#' and returns null unchanged.
            Pattern pattern1 = Pattern.compile("#");
            Matcher matcher1 = pattern1.matcher(exp);
            exp = matcher1.replaceAll("");
        }
        return exp;
    }
	
	public static String evaluateExpression(String exp) {
	    
	    String rexp = null;

        if(exp!=null)
        {
            rexp = exp;
            if(rexp!=null)
            {
                // A variable is '#' followed by letters, optionally joined by '_' or '.' segments,
                // such as #screen_width. Names are compared case-insensitively.
                Pattern pattern = Pattern.compile("#[a-zA-Z]+([\\_\\.][a-zA-Z]+)*");
                Matcher matcher = pattern.matcher(rexp);
                StringBuffer sb = new StringBuffer();
                while (matcher.find()) {
                    String variable = matcher.group();
                    String value = null;
                    if("#screen_width".equalsIgnoreCase(variable)){
                        value = String.valueOf(ThemeHelper.getDpWidth());
                    }else if("#screen_height".equalsIgnoreCase(variable)){
                        value = String.valueOf(ThemeHelper.getDpHeight());
                    }else if("#call_missed_count".equalsIgnoreCase(variable)){
                        value = String.valueOf(ThemeHelper.currentPage);
                    }else if("#sms_unread_count".equalsIgnoreCase(variable)){
                        value = String.valueOf(ThemeHelper.pageCount);
                    }else if("#unlocker_state".equalsIgnoreCase(variable)){
                        value = String.valueOf(ThemeHelper.selectedIndex);
                    }else{
                        // Unknown tokens are written back literally, so the '#' remains, the
                        // arithmetic check below fails, and only the substituted string is
                        // returned.
                        value = Matcher.quoteReplacement(variable);
                    }
                    matcher.appendReplacement(sb, value);
                }
                matcher.appendTail(sb);
                rexp = sb.toString();
            }
            // Only pure arithmetic is evaluated. With a dp width of 360, "#screen_width/2" becomes
            // "360/2" here and ends as "180".
            if(Pattern.matches("[\\(\\)\\d\\+\\-\\*/\\.]*", rexp))
            {
                String str_result = null;
                rexp = rexp.replaceAll("\\s", "");
                try{
                    Pattern p = Pattern.compile("\\([\\d\\.\\+\\-\\*/]+\\)");
                    // Groups without nested parentheses are replaced by their value until none
                    // remain. "(2+3)*4" becomes "5*4", and the final evaluateMulDiv call turns
                    // that into "20".
                    while(p.matcher(rexp).find()){
                        Matcher m = p.matcher(rexp);
                        while(m.find()){
                            String patr = m.group();
                            int b = rexp.indexOf(patr);
                            rexp = rexp.substring(0, b)+evaluateMulDiv(patr) + rexp.substring(b + patr.length());
                        }
                    }
                    str_result = evaluateMulDiv(rexp);
                    rexp = str_result;
                }catch(NumberFormatException nfe){
                    nfe.printStackTrace();
                }
                
            }

        }
        return rexp;
    }
	
	private static String evaluateMulDiv(String patr){
        
        String str_rst = null;
        
        // Strips one leading '(' and one trailing ')', so "(2+3)" is evaluated as "2+3".
        str_rst = patr.replaceAll("(^\\()|(\\)$)", "");
        // Each pass takes the leftmost a*b or a/b, computes it with int arithmetic (7/2 gives 3)
        // and splices the result back in.
        Pattern p = Pattern.compile("[\\d\\.]+(\\*|\\/)[\\d\\.]+");
        while(p.matcher(str_rst).find()){
            Matcher m = p.matcher(str_rst);
            if(m.find()){
                String str_mul_div = m.group();
                int b = str_rst.indexOf(str_mul_div);
                int rt = 0;
                String arr[];
                if(str_mul_div.contains("*")){
                    arr = str_mul_div.split("\\*");
                }else{
                    arr = str_mul_div.split("/");
                }
                if(arr.length>=2){
                    int a1 = Integer.valueOf(arr[0]).intValue();
                    int a2 = Integer.valueOf(arr[1]).intValue();
                    if(str_mul_div.contains("*")){
                        rt = a1*a2;
                    }else{
                        rt = a1/a2;
                    }
                    str_mul_div = String.valueOf(rt);
                }
                str_rst = str_rst.substring(0, b)+str_mul_div + str_rst.substring(b + m.group().length());
            }
        }
        // A leading minus is accepted so a negative left operand is handled. "-5+3" is rewritten
        // as "5-3", evaluated to "2", and negated to "-2".
        Pattern p2 = Pattern.compile("\\-?[\\d\\.]+(\\+|\\-)[\\d\\.]+");
        while(p2.matcher(str_rst).find()){
            Matcher m = p2.matcher(str_rst);
            if(m.find()){
                String str_add_sub = m.group();
                int b = str_rst.indexOf(str_add_sub);
                if (str_add_sub.startsWith("-")){
                    String str_temp = str_add_sub.substring(1);
                    if(str_temp.contains("+")){
                        str_temp = str_temp.replace("+", "-");
                    }else{
                        str_temp = str_temp.replace("-", "+");
                    }
                    str_temp = evaluateAddSub(str_temp);
                    if(str_temp.startsWith("-")){
                        // A negative result loses its sign when negated. "-5-3" becomes "5+3",
                        // which is "8", and then "-8".
                        str_temp = "" + str_temp.substring(1);
                    }else{
                        str_temp = "-" + str_temp;
                    }
                    str_add_sub = str_temp;
                }else{
                    str_add_sub = evaluateAddSub(str_add_sub);
                }
                str_rst = str_rst.substring(0, b)+str_add_sub + str_rst.substring(b + m.group().length());
            }
        }
        return str_rst;
    }
	
	/**
	 * Splits on '+' if one is present, otherwise on '-', and combines the first two parts as ints.
	 * Input that splits into fewer than two parts is returned unchanged.
	 */
	private static String evaluateAddSub(String patr){
        String str_rst = patr;
        String arr[];
        if(str_rst.contains("+")){
            arr = str_rst.split("\\+");
        }else{
            arr = str_rst.split("\\-");
        }
        if(arr.length>=2){
            int a1 = Integer.valueOf(arr[0]).intValue();
            int a2 = Integer.valueOf(arr[1]).intValue();
            int rt = 0;
            if(str_rst.contains("+")){
                rt = a2+a1;
            }else{
                rt = a1-a2;
            }
            str_rst = String.valueOf(rt);
        }
        
        return str_rst;
    }
}
