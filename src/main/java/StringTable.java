import java.io.IOException;
import java.io.InputStreamReader;

public class StringTable {
	String[] lines= new String[26];
	String[] lang;
	int id_lang= -1;
	StringBuffer sbuf= new StringBuffer(640);
	boolean begin= true;

	/**
	 * Reads the whole resource as UTF-8, takes each leading '*' line as a language name, then
	 * loads langId's 26 strings.
	 */
	public StringTable(String filename, int langId) {
		try{
			InputStreamReader isr=new InputStreamReader(getClass().getResourceAsStream(filename),"UTF-8");
			char[] ca= new char[64];
			int count;
			while ((count= isr.read(ca, 0, ca.length))!= -1) {
				sbuf.append(ca, 0, count);
			}
			isr.close();
			//count the language header lines, each starting with '*'
			
			int max= sbuf.length();
			int index=0, max_lang=0;
			for(int i=0;i< max;) {
				if(sbuf.charAt(i)!= '*')break;
				max_lang++;
				i++;
				// Each header line must end with '\n', or charAt runs past the end.
				while(sbuf.charAt(i)!= '\n') { i++; }
				i++;
			}
			lang= new String[max_lang];

			//read the language names
			for(int i=0;i< max;) {
				//lang the first char '*'
				if(sbuf.charAt(i++)!= '*')break;
				StringBuffer ps= new StringBuffer(10);
				while( i< max) {
					char c= sbuf.charAt(i);
					// '\r' is dropped so CRLF files give the same strings.
					if((c!= '\r')&&(c!= '\n'))
						ps.append(c);
					else if(c== '\n')break;
					i++;
				}
				lang[index++]= ps.toString();
				i++;
			}
			loadLang(langId);
		}catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	public void loadLang(int id) {
		// A negative id is ignored, and asking for the loaded language again does nothing.
		if(id< 0)return;
		if(id== id_lang) return;
		id_lang= id;
		int i= 0;
		int max= sbuf.length();
		while(i< max) {
			//skip the language header lines
			if(sbuf.charAt(i)== '*') {
				i++;
				while(sbuf.charAt(i)!= '\n') { i++; }
				i++;
				continue;
			}
			//skip the lines of the preceding languages
			int len_id= id_lang* 26;
			for(int j=0;j<len_id;j++) {
				while(sbuf.charAt(i)!= '\n') { i++; }
				i++;
			}
			break;
		}
		StringBuffer ps= new StringBuffer(16);
		for(int j=0;j< 26;j++) {
			ps.delete(0,ps.length());
			// If the text ends early, the remaining entries become empty strings.
			while( i< max) {
				char c= sbuf.charAt(i);
				if((c!= '\r')&&(c!= '\n')) {
					//the first character read after construction is dropped once, when it is a byte-order mark
					if(begin) {
						begin= false;
						if(c!= '\uFEFF')ps.append(c);
					} else {
						ps.append(c);
					}
				}
				else if(c== '\n')break;
				i++;
			}
			lines[j]= ps.toString();
			i++;
		}
	}
}
