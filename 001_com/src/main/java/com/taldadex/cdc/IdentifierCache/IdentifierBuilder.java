/*
 * Static factory that turns database, schema or owner, and table names, or one fully qualified
 * name, into the identifier types IdentifierCache stores. The three-part builders wrap each name
 * in double quotes and join the parts with dots, leaving out the database part when it is null.
 * getIdentifier sends each quoted part through RawIdentifier and joins the resulting names, while
 * getRawIdentifier and getQueryIdentifier pass the whole quoted string to one constructor. The
 * single-name overloads pass their input straight to the matching constructor.
 */
package com.taldadex.cdc.IdentifierCache;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.Identifier.QuotedNormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;

//----------------------------------------------------------------------------
// Get Identifier Hierarchy
//----------------------------------------------------------------------------
public class IdentifierBuilder {

    //----------------------------------------------------------------------------
    // Identifier from database, owner and table names.
    //----------------------------------------------------------------------------
    public static Identifier getIdentifier(String databaseName, String ownerName,
    		String tableName, IdentifierMetadata identifierMetadata) {

    	// One builder serves every part; setLength(0) after each use empties it, otherwise the
    	// next part would be appended to the text of the previous one.
    	StringBuilder nameString = new StringBuilder();

        // Quote owner and table names and take their raw identifier names.
        String ownerRawIdentifier = new RawIdentifier(nameString.append("\"").append(ownerName).append("\"").toString(),
        		identifierMetadata).getName();
        nameString.setLength(0);
        
        String tableRawIdentifier = new RawIdentifier(nameString.append("\"").append(tableName).append("\"").toString(),
        		identifierMetadata).getName();
        nameString.setLength(0);

        // Build the fully qualified table name.
        if(databaseName != null){

            // Quote database name and take its raw identifier name.
        	String containerRawIdentifier = new RawIdentifier(nameString.append("\"").append(databaseName).append("\"").toString(),
            		identifierMetadata).getName();
        	// Example: DB1, HR and EMP each go through RawIdentifier on their own, and the three
        	// resulting names are joined with dots in database, owner, table order before being
        	// wrapped in an Identifier.
        	nameString.setLength(0);

            return new Identifier(nameString.append(containerRawIdentifier).append(".").append(ownerRawIdentifier).append(".")
            		.append(tableRawIdentifier).toString(),
            		identifierMetadata);

        } else {

            // With no database name the Identifier has only two dot-joined parts, owner then
            // table.
            return new Identifier(nameString.append(ownerRawIdentifier).append(".").append(tableRawIdentifier).toString(),
            		identifierMetadata);
        }
    }

    //----------------------------------------------------------------------------
    // Identifier from a fully qualified name.
    //----------------------------------------------------------------------------
    public static Identifier getIdentifier(String FQN, IdentifierMetadata identifierMetadata) {
        return new Identifier(FQN, identifierMetadata);
    }

    //----------------------------------------------------------------------------
    // NormalIdentifier.
    //----------------------------------------------------------------------------
    public static NormalIdentifier getNormalIdentifier(Identifier fullyQualifiedIdentifier) {
    	// Wraps an already built Identifier, so the normal form is derived from the plain form
    	// rather than from the raw names.
    	return new NormalIdentifier(fullyQualifiedIdentifier);
    }

    //----------------------------------------------------------------------------
    // RawIdentifier from database, schema and table names, each quoted.
    //----------------------------------------------------------------------------
    public static RawIdentifier getRawIdentifier(String databaseName, String schemaName,
            String tableName, IdentifierMetadata identifierMetadata) {

        StringBuilder fullyQualifiedTable = new StringBuilder();

        if(databaseName != null){
            // Example: (DB1, HR, EMP) gives "DB1"."HR"."EMP" as a single string; a null schema or
            // table name is appended as the text null inside its quotes.
            fullyQualifiedTable.append("\"").append(databaseName).append("\".\"").append(schemaName).append("\".\"").append(tableName).append("\"");
            return new RawIdentifier(fullyQualifiedTable.toString(),
            		identifierMetadata);
        }
        else {
            // Without a database, schema HR and table EMP give "HR"."EMP".
            fullyQualifiedTable.append("\"").append(schemaName).append("\".\"").append(tableName).append("\"");
            return new RawIdentifier(fullyQualifiedTable.toString(),
            		identifierMetadata);
        }
    }

    //----------------------------------------------------------------------------
    // RawIdentifier from a fully qualified name.
    //----------------------------------------------------------------------------
    public static RawIdentifier getRawIdentifier(String FQN, IdentifierMetadata identifierMetadata,
    		boolean checkForQuotes) {
        // The constructor takes checkForQuotes before the metadata, the reverse of this method's
        // parameter order.
        return new RawIdentifier(FQN, checkForQuotes, identifierMetadata);
    }

    //----------------------------------------------------------------------------
    // QueryIdentifier from database, schema and table names, each quoted.
    //----------------------------------------------------------------------------
    public static QueryIdentifier getQueryIdentifier(String databaseName, String schemaName,
    		String tableName, IdentifierMetadata identifierMetadata) {
        StringBuilder fullyQualifiedTable = new StringBuilder();

        if(databaseName != null){
            // Same quoted form as getRawIdentifier, for example "DB1"."HR"."EMP", but handed to
            // QueryIdentifier.
            fullyQualifiedTable.append("\"").append(databaseName).append("\".\"").append(schemaName).append("\".\"").append(tableName).append("\"");
            return new QueryIdentifier(fullyQualifiedTable.toString(),
            		identifierMetadata);
        }
        else {
            fullyQualifiedTable.append("\"").append(schemaName).append("\".\"").append(tableName).append("\"");
            return new QueryIdentifier(fullyQualifiedTable.toString(),
            		identifierMetadata);
        }
    }

    //----------------------------------------------------------------------------
    // QueryIdentifier from a fully qualified name.
    //----------------------------------------------------------------------------
    public static QueryIdentifier getQueryIdentifier(String FQN, IdentifierMetadata identifierMetadata) {
        return new QueryIdentifier(FQN, identifierMetadata);
    }
    
    /**
     * Takes no metadata, so the quoted normal form depends only on the name passed in.
     */
    public static QuotedNormalIdentifier getQuotedNormalIdentifier(String fullyQualifiedName) {
        return new QuotedNormalIdentifier(fullyQualifiedName);
    }
}
