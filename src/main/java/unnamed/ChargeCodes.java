/*
 * Builds SMS charge data from "key:value" lines in the resource /dcn.bin. createChargeInfo checks
 * the ids and amount, then resolveChargeCode picks code set 1 or 2 and decodes its code and
 * destination with decodeCode. When a value holds several ';' entries, one is chosen by the clock.
 * Ids are spliced into the code at its '|'. A destination starting with X marks the result free,
 * and resolveFreeCode then supplies the free code and destination.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class ChargeCodes {
    /**
     * Returns {dest, code}. code is the part before '|', then cpId+gameId+actionId+machineId, then
     * the part after '|', then "-" and source. Example: "AB|CD" with 123, 456, 01, 789 and "10"
     * gives "AB12345601789CD-10". Any failure becomes IllegalArgumentException.
     */
    private static String[] resolveFreeCode(String cpId, String gameId, String actionId, String machineId, String source)
    {
        try
        {
            String configText = readConfigText();
            String code = decodeCode(findConfigValue(configText,"DJFreeCode"));
            String dest = decodeCode(findConfigValue(configText,"DJFreeDest"));
            // A ';' at index 0 does not count as a list. The index is currentTimeMillis modulo the
            // code count, and dest must have at least that many entries.
            if(code.indexOf(';')>0)
            {
                String[] codes=splitString(code, ";");
                String[] dests=splitString(dest, ";");
                int index=(int)(System.currentTimeMillis()%codes.length);
                code=codes[index];
                dest=dests[index];
            }
            int p=code.indexOf('|');
            code=new StringBuffer().append(code.substring(0, p))
                .append(cpId).append(gameId).append(actionId).append(machineId).append(code.substring(p+1))
                .append("-").append(source).toString();
            
            /**
             * 返回一个字符长度为2的数组，第一个元素是目的地址，第二个元素是内容
             */
            return new String[]{ dest, code };
        }
        catch(Exception e)
        {
            throw new IllegalArgumentException("未找到免费代码！");
        }
    }
    
    private static String[] resolveChargeCode(String cpId, String gameId, String actionId, String machineId)
    {
        try
        {
            String configText = readConfigText();
            
            String code1 = findConfigValue(configText,"DJSMSCode1");
            String code2 = findConfigValue(configText,"DJSMSCode2");
            
            if((code1==null||code1.length()==0)&&(code2==null||code2.length()==0))
                throw new IllegalArgumentException("必须提供至少一个收费代码！");
            
            
            String code, dest, desc, shortcode;
            int type;
            boolean shortType;
            
            // Set 2 is used when it exists and the clock's last decimal digit is 0-6 (7 times in
            // 10), or when set 1 is absent.
            if( (code2 != null && code2.length()>0 && ((System.currentTimeMillis()%10)<7))
                || (code1==null||code1.length()==0)
                )
            {
                type=2;
                code = decodeCode(code2);
                dest = decodeCode(findConfigValue(configText,"DJSMSDest2"));
                desc = findConfigValue(configText,"DJSMSDesc2");
                shortcode = findConfigValue(configText,"DJSMSShortCode2");
                shortType = "1".equals(shortcode);
    
                if(code.indexOf(';')>0)
                {
                    String[] codes=splitString(code, ";");
                    String[] dests=splitString(dest, ";");
                    String[] descs=splitString(desc, ";");
                    int index=(int)(System.currentTimeMillis()%codes.length);
            
                    // A shortcode list gives each entry its own short flag, picked at the same
                    // index.
                    if(shortcode!=null&&shortcode.length()>0)
                    {
                        String[] buffer=splitString(shortcode, ";");
                        shortType = "1".equals(buffer[index]);
                    }
            
                    code=codes[index];
                    dest=dests[index];
                    desc=descs[index];
                }
        
                String destnation;
                String _code;
                boolean free = false;
                int p=code.indexOf('|');
                // An X destination is used without the X, and the code keeps only its part before
                // '|'.
                if(dest.toUpperCase().startsWith("X"))
                {
                    destnation = dest.substring(1);
                    _code = code.substring(0, p);
                    free=true;
                }
                else 
                {
                    destnation = dest;
                    // The short form replaces the four raw ids with encodeIds of cpId, gameId and
                    // the code's part after '|'.
                    if(shortType)
                    {
                        _code=new StringBuffer().append(code.substring(0, p)).append(encodeIds(cpId,gameId,code.substring(p+1))).toString();
                    }
                    else
                    {
                        _code=new StringBuffer().append(code.substring(0, p))
                            .append(cpId).append(gameId).append(actionId).append(machineId).append(code.substring(p+1))
                            .toString();
                    }
                }
                
                return new String[]{ destnation, _code, String.valueOf(type), desc, free?"true":"false" };
            }
            else
            {
                // Set 1 branch; same steps as set 2 with the "1" keys.
                type=1;
                
                code = decodeCode(code1);
                dest = decodeCode(findConfigValue(configText,"DJSMSDest1"));
                desc = findConfigValue(configText,"DJSMSDesc1");
                shortcode = findConfigValue(configText,"DJSMSShortCode1");
                shortType = "1".equals(shortcode);
    
                if(code.indexOf(';')>0)
                {
                    String[] codes=splitString(code, ";");
                    String[] dests=splitString(dest, ";");
                    String[] descs=splitString(desc, ";");
                    int index=(int)(System.currentTimeMillis()%codes.length);
            
                    if(shortcode!=null&&shortcode.length()>0)
                    {
                        String[] buffer=splitString(shortcode, ";");
                        shortType = "1".equals(buffer[index]);
                    }
            
                    code=codes[index];
                    dest=dests[index];
                    desc=descs[index];
                }
        
                String destnation;
                String _code;
                boolean free = false;
                int p=code.indexOf('|');
                if(dest.toUpperCase().startsWith("X"))
                {
                    destnation = dest.substring(1);
                    _code = code.substring(0, p);
                    free=true;
                }
                else 
                {
                    destnation = dest;
                    if(shortType)
                    {
                        _code=new StringBuffer().append(code.substring(0, p)).append(encodeIds(cpId,gameId,code.substring(p+1))).toString();
                    }
                    else
                    {
                        _code=new StringBuffer().append(code.substring(0, p))
                            .append(cpId).append(gameId).append(actionId).append(machineId).append(code.substring(p+1))
                            .toString();
                    }
                }
                
                /**
                 * 返回一个长度为5的数组
                 * 目的地址
                 * 信息内容
                 * 类型（1或者2）
                 * 内容的描述
                 * 是否免费（true或者false）
                 */
                return new String[]{ destnation, _code, String.valueOf(type), desc, free?"true":"false" };
            }
        }
        catch(IOException ioe)
        {
            // Only IOException is converted here; other runtime exceptions propagate unchanged.
            ioe.printStackTrace();
            throw new IllegalArgumentException("未找到收费代码！");
        }
    }
    
    /**
     * cpId and gameId must be 3 digits, actionId if given 2 digits and machineId if given 3.
     * source must be 1-2 numeric characters with an even value: "10" passes, "15" and "100" are
     * rejected.
     */
    public static ChargeInfo createChargeInfo(String cpId, String gameId, String actionId, String machineId, String source)
    {
        if(cpId==null||gameId==null||cpId.length()!=3||gameId.length()!=3
                ||!(isNumeric(cpId)&&isNumeric(gameId)))
        {
            throw new IllegalArgumentException("无效厂商、游戏ID！");
        }
        if(actionId!=null&&(actionId.length()!=2||!isNumeric(actionId)))
        {
            throw new IllegalArgumentException("无效动作ID！");
        }
        if(machineId!=null&&(machineId.length()!=3||!isNumeric(machineId)))
        {
            throw new IllegalArgumentException("无效机型ID！");
        }
        
        if(source==null||source.length()>2||!isNumeric(source)||(Integer.parseInt(source))%2!=0)
            throw new IllegalArgumentException("无效计费金额！");
        
        ChargeInfo info = new ChargeInfo();
        
        int value = Integer.parseInt(source);
        
        int type;
        
        String[] array;
        
        //Charge 计费
        array = resolveChargeCode(cpId,gameId,actionId,machineId);
        // array holds destination, content, type, description and free flag, in that order.
        type = Integer.parseInt(array[2]);
        info.setDestination(array[0]);
        info.setContent(array[1]);
        info.setType(type);
        info.setDescription(array[3]);
        
        //free 免费
        if(array[4].equals("true"))
        {
            array = resolveFreeCode(cpId,gameId,actionId,machineId,source);
            info.setFreeCode(array[1]);
            info.setFreeDest(array[0]);
        }
        
        return info;
    }

    private static boolean isNumeric(String num)
    {
        try
        {
            // parseInt decides, so a leading sign is accepted.
            Integer.parseInt(num);
            return true;
        }
        catch(Exception e)
        {
            return false;
        }
    }
    
    private static String readConfigText() throws IOException
    {
        StringBuffer buffer=new StringBuffer();
        InputStream is = null;
        try
        {
            is = new Object().getClass().getResourceAsStream("/dcn.bin");
            byte [] a = new byte [512]; 
            for (int len; (len = is.read(a)) > 0;) 
                buffer.append(new String(a, 0, len, "UTF-8")); 
        }
        finally
        {
            if(is!=null)
            is.close();
        }
        // A CR becomes a space, which the trim in findConfigValue removes from CRLF lines.
        return buffer.toString().replace('\r', ' ');
    }
    
    /**
     * Returns the text after the first ':' of the first line that starts with targetKey. The match
     * is by prefix, and the result is null if no line matches. Only lines ended by '\n' are
     * examined.
     */
    private static String findConfigValue(String text,String targetKey)
    {
        int p=text.indexOf("\n"), i=0;
        String line = null;
        while( p>0 )
        {
            line=text.substring(i, p).trim();
            if( line.startsWith(targetKey) )
            {
                return line.substring(line.indexOf(':')+1);
            }
            else
            {
                i=(p+1);
                p=text.indexOf("\n",i);
            }
        }
        return null;
    }
    
    /**
     * Empty fields are kept, including one after a trailing delimiter: "a;;b;" gives
     * ["a","","b",""].
     */
    private static String[] splitString(String src, String delimit)
    {
        Vector line=new Vector();
        
        int p=0, i=0, length=delimit.length();
        while( (p=src.indexOf(delimit,i))>=i )
        {
            p=src.indexOf(delimit,i);
            if( p==i )
            {
                line.addElement("");
            }
            else
            {
                line.addElement(src.substring(i, p));
            }
            i=p+length;
        }
        if( i<src.length() )line.addElement(src.substring(i));
        else line.addElement("");
        
        String[] array = new String[line.size()];
        line.copyInto(array);
        return array;
    }
    
    /**
     * Drops the last character, then shifts digits and uppercase letters, leaving every other byte
     * as is. Digits map '0'..'2' to '7'..'9' and '3' to '0'; letters map 'A' to 'X' and 'D' to
     * 'A'. A null src throws.
     */
    private static String decodeCode(String src)
    {
        src=src.substring(0, src.length()-1);
        byte[] data = src.getBytes();
        byte[] dest = new byte[data.length];
        int a;
        for(int i=0;i<data.length;++i)
        {
            a = data[i];
            if(a>='0'&&a<='9')
            {
                //[0-9] -> [7-90-6]
                a+=(a>'2'?-3:7);
            }
            else if(a>='A'&&a<='Z')
            {
                //[A-Z] -> [X-ZA-W]
                a+=(a>'C'?-3:23);
            }
            dest[i]=(byte)a;
        }
        return new String(dest);
    }
    
    /**
     * The concatenated ids are written in base 62 using 0-9, A-Z, a-z. Digits are produced least
     * significant first, reversed, and left-padded with '0' to 5 characters. The limit 916132831
     * is 62^5-1, the largest five-digit value. Example: 62 gives '0' then '1', reversed to "10"
     * and padded to "00010".
     */
    private static String encodeIds(String cpId, String gameId, String actionId)
    {
        int id=Integer.parseInt(cpId+gameId+actionId);
        if(id>916132831)throw new IllegalArgumentException("cpId:"+cpId+"gameId:"+gameId+"channelId:"+actionId+", too large! unsupports!@_@");
        byte[] codes=new byte[200];
        int p=0,m=0;
        do
        {
            m=id%62;
            if(m>=10&&m<36)
                codes[p++]=(byte)((int)'A'+(m-10));
            else if(m>=36&&m<62)
                codes[p++]=(byte)((int)'a'+(m-36));
            else
                codes[p++]=(byte)((int)'0'+m);
            if(id<62)break;
            id=(id-m)/62;
        }
        while( true );
        
        // Every digit written is a nonzero ASCII byte and unused slots stay 0, so reversing and
        // keeping the nonzero tail yields the digits in order.
        codes=reverseNonZero(codes);
        String str = new String(codes);
        m=5-str.length();
        if(m==0) return str;
        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<m;++i)buffer.append('0');
        buffer.append(str);
        return buffer.toString();
    }
    
    private static byte[] reverseNonZero( byte[] codes )
    {
        // After reversal the written bytes sit at the end of temp, so the last length bytes are
        // copied out.
        byte[] temp = new byte[codes.length];
        int length = 0;
        for(int i=0;i<codes.length;++i)
        {
            if(codes[i]>0)length++;
            temp[codes.length-i-1]=codes[i];
        }
        byte[] buffer = new byte[length];
        for(int i=0;i<buffer.length;++i)
        {
            buffer[i]=temp[temp.length-length+i];
        }
        return buffer;
    }
}
