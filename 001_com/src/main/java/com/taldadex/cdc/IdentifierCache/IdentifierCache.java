/*
 * Caches five identifier forms of a table name (plain, normal, raw, query and quoted normal) in
 * one HashMap whose keys map to lists indexed by the *_INDEX constants. Three-part lookups use the
 * key db.schema.table; single-name lookups mostly use name{db}, with the database name taken from
 * the metadata. Each cached lookup tests its slot and treats a NullPointerException, from a
 * missing key or an empty slot, as a miss; the matching initialize method then builds the form
 * through IdentifierBuilder, writes it into the list and stores the list. Three-part lookups with
 * no table name find a pre-seeded list of NullIdentifier objects.
 */
package com.taldadex.cdc.IdentifierCache;

import com.taldadex.Identifier.Identifier;
import com.taldadex.Identifier.IdentifierMetadata;
import com.taldadex.Identifier.MetadataBuilder;
import com.taldadex.Identifier.NormalIdentifier;
import com.taldadex.Identifier.NullIdentifier;
import com.taldadex.Identifier.QueryIdentifier;
import com.taldadex.Identifier.QuotedNormalIdentifier;
import com.taldadex.Identifier.RawIdentifier;

import java.util.ArrayList;
import java.util.HashMap;

public class IdentifierCache {
    /**
     * Slot positions inside each cached list; a list from getNewIdentifierArray has one slot for
     * each index, 0 through 4.
     */
    public static final int IDENTIFIER_INDEX = 0;
    public static final int NORMAL_IDENTIFIER_INDEX = 1;
    public static final int RAW_IDENTIFIER_INDEX = 2;
    public static final int QUERY_IDENTIFIER_INDEX = 3;
    public static final int QUOTED_NORMAL_IDENTIFIER_INDEX = 4;
    public static final int ARRAY_SIZE = 5;
    /**
     * Concatenating null into a string gives the text null, so this key reads null.null.null; as a
     * field initializer it is set before the constructor body runs, which
     * populateNullIdentifierArray relies on.
     */
    String nullKey = new String(null + "." + null + "." + null);

    /**
     * Lists are shared by reference: the list a getter or getAll returns is the cached one, so
     * filling a slot in it also changes the cache entry.
     */
    private HashMap<String, ArrayList<Identifier>> identifierMap = null;
    /**
     * Built once from the constructor's database name; the overloads without a metadata argument
     * use it, both to build forms and to supply the {db} key suffix.
     */
    private IdentifierMetadata identifierMetadata = null;

    public IdentifierCache(String dbName) {
        identifierMetadata = MetadataBuilder.build(dbName);
        identifierMap = new HashMap<>();
        // Seeded before any lookup, so a three-part lookup with a null or empty table name finds
        // NullIdentifier objects in every slot instead of building identifiers.
        populateNullIdentifierArray(identifierMap);
    }

    /**
     * Returns the cached list when slot 0 is filled, even if other slots are still null; otherwise
     * it builds the forms again and replaces the whole entry.
     */
    public ArrayList<Identifier> getAll(String databaseName, String schemaName, String tableName) {
        String tableKey = getTableKey(databaseName, schemaName, tableName);

        try {
            ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
            // Called only for its NullPointerException: a missing key leaves identifierArray null,
            // an empty slot makes get return null, and either case goes to the catch.
            identifierArray.get(IDENTIFIER_INDEX).getName();
            return identifierArray;
        } catch (NullPointerException e) {
            // The new list has four entries, indices 0 to 3, with no quoted normal slot, and any
            // forms cached earlier under this key are replaced by it.
            return initializeAllIdentifiers(databaseName, schemaName, tableName, identifierMetadata);
        }
    }

    /**
     * Looks up the bare name with no {db} suffix, so this entry is kept apart from those stored by
     * getIdentifier(String) and the other suffixed lookups; the list built on a miss holds all
     * five forms.
     */
    public ArrayList<Identifier> getAll(String fullyQualifiedName) {
        try {
            ArrayList<Identifier> identifierArray = identifierMap.get(fullyQualifiedName);
            identifierArray.get(IDENTIFIER_INDEX).getName();
            return identifierArray;
        } catch (NullPointerException e) {
            return initializeAllIdentifiers(fullyQualifiedName, identifierMetadata);
        }
    }

    public Identifier getIdentifier(String databaseName, String schemaName, String tableName) {
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        // Fetched before the try so that a list found with an empty slot 0 is passed on and kept,
        // and only slot 0 is filled; forms already cached in other slots survive.
        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);

        try {
            identifierArray.get(IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            // Key missing, or object is null
            identifierArray = initializeIdentifier(databaseName, schemaName, tableName, identifierMetadata, identifierArray);
            return (Identifier) identifierArray.get(IDENTIFIER_INDEX);
        }

        return (Identifier) identifierArray.get(IDENTIFIER_INDEX);
    }

    public Identifier getIdentifier(String fullyQualifiedName) {
        // Example: name HR.EMP with metadata database DB1 gives the key HR.EMP{DB1}, so the same
        // name under another database is cached separately.
        String tableKey = fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}";
        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);

        try {
            identifierArray.get(IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            // Key missing, or object is null
            identifierArray = initializeIdentifier(fullyQualifiedName, identifierMetadata, identifierArray);
            return (Identifier) identifierArray.get(IDENTIFIER_INDEX);
        }

        return (Identifier) identifierArray.get(IDENTIFIER_INDEX);
    }

    public Identifier getNormalIdentifier(String databaseName, String schemaName, String tableName) {
        String tableKey = getTableKey(databaseName, schemaName, tableName);

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
        try {
            identifierArray.get(NORMAL_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            // The normal form is derived from the plain Identifier in slot 0, which
            // initializeNormalIdentifier builds first when it is absent.
            identifierArray = initializeNormalIdentifier(databaseName, schemaName, tableName, identifierMetadata, identifierArray);
            return (NormalIdentifier) identifierArray.get(NORMAL_IDENTIFIER_INDEX);
        }

        return identifierArray.get(NORMAL_IDENTIFIER_INDEX);
    }

    /**
     * Uses the cache's own metadata, so the key suffix is the database name the cache was
     * constructed with.
     */
    public Identifier getNormalIdentifier(String fullyQualifiedName) {
        return getNormalIdentifier(fullyQualifiedName, identifierMetadata);
    }

    /**
     * The metadata passed in both builds the forms and sets the key suffix, so one cache can hold
     * entries for several databases; this parameter hides the field of the same name.
     */
    public Identifier getNormalIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata) {
        String tableKey = fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}";

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
        try {
            identifierArray.get(NORMAL_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            identifierArray = initializeNormalIdentifier(fullyQualifiedName, identifierMetadata, identifierArray);
            return (NormalIdentifier) identifierArray.get(NORMAL_IDENTIFIER_INDEX);
        }

        return identifierArray.get(NORMAL_IDENTIFIER_INDEX);
    }


    public Identifier getRawIdentifier(String databaseName, String schemaName, String tableName) {
        String tableKey = getTableKey(databaseName, schemaName, tableName);

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
        try {
            identifierArray.get(RAW_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            // The raw form is built from the quoted names directly, not from slot 0, so this
            // lookup does not need the plain Identifier to exist.
            identifierArray = initializeRawIdentifier(databaseName, schemaName, tableName, identifierMetadata, identifierArray);
            return (RawIdentifier) identifierArray.get(RAW_IDENTIFIER_INDEX);
        }

        return identifierArray.get(RAW_IDENTIFIER_INDEX);
    }

    /**
     * Always turns quote checking on, so its results go through the cache.
     */
    public Identifier getRawIdentifier(String fullyQualifiedName) {
        return getRawIdentifier(fullyQualifiedName, true, identifierMetadata);
    }

    public Identifier getRawIdentifier(String fullyQualifiedName, boolean checkForQuotes, IdentifierMetadata identifierMetadata) {
        // checkForQuotes is not part of the key, so only forms built with it on are cached. Forms
        // built with it off are returned without being stored.
        if (!checkForQuotes) {
            return IdentifierBuilder.getRawIdentifier(fullyQualifiedName, identifierMetadata, false);
        }
        String tableKey = fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}";

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);

        try {
            identifierArray.get(RAW_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            // checkForQuotes is always true at this point because the false case has already
            // returned above.
            identifierArray = initializeRawIdentifier(fullyQualifiedName, identifierMetadata, checkForQuotes, identifierArray);
            return (RawIdentifier) identifierArray.get(RAW_IDENTIFIER_INDEX);
        }
        return identifierArray.get(RAW_IDENTIFIER_INDEX);
    }

    public Identifier getQueryIdentifier(String databaseName, String schemaName, String tableName) {
        String tableKey = getTableKey(databaseName, schemaName, tableName);

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
        try {
            identifierArray.get(QUERY_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            identifierArray = initializeQueryIdentifier(databaseName, schemaName, tableName, identifierMetadata, identifierArray);
            return identifierArray.get(QUERY_IDENTIFIER_INDEX);
        }

        return identifierArray.get(QUERY_IDENTIFIER_INDEX);
    }

    /**
     * Keyed by the bare name, the same key getAll(String) uses, so a list created there serves
     * this lookup without rebuilding the query form.
     */
    public Identifier getQueryIdentifier(String fullyQualifiedName) {
        ArrayList<Identifier> identifierArray = identifierMap.get(fullyQualifiedName);
        try {
            identifierArray.get(QUERY_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            identifierArray = initializeQueryIdentifier(fullyQualifiedName, identifierMetadata, identifierArray);
            return identifierArray.get(QUERY_IDENTIFIER_INDEX);
        }

        return identifierArray.get(QUERY_IDENTIFIER_INDEX);
    }
    
    /**
     * Built from the name alone; the metadata only sets the key suffix.
     */
    public Identifier getQuotedNormalIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata) {
        String tableKey = fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}";

        ArrayList<Identifier> identifierArray = identifierMap.get(tableKey);
        try {
            identifierArray.get(QUOTED_NORMAL_IDENTIFIER_INDEX).getName();
        } catch (NullPointerException e) {
            identifierArray = initializeQuotedNormalIdentifier(fullyQualifiedName, identifierMetadata, identifierArray);
            return identifierArray.get(QUOTED_NORMAL_IDENTIFIER_INDEX);
        }

        return identifierArray.get(QUOTED_NORMAL_IDENTIFIER_INDEX);
    }
    
    private ArrayList<Identifier> initializeIdentifier(String databaseName, String schemaName, String tableName, IdentifierMetadata identifierMetadata, ArrayList<Identifier> identifierArray) {
        Identifier identifier = IdentifierBuilder.getIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        // The list passed in is null when the key was missing, or the cached list when only slot 0
        // was empty.
        return initializeIdentifierObject( tableKey, identifier, IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata,ArrayList<Identifier> identifierArray) {
        Identifier identifier = IdentifierBuilder.getIdentifier(fullyQualifiedName, identifierMetadata);
        return initializeIdentifierObject(fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}", identifier, IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeNormalIdentifier(String databaseName, String schemaName, String
            tableName, IdentifierMetadata identifierMetadata,ArrayList<Identifier> identifierArray) {

        // Slot 0 is built only when it is missing; a list that already has a plain form but no
        // normal form reuses that plain form.
        if((identifierArray == null) || (identifierArray.get(IDENTIFIER_INDEX) == null)) {
            identifierArray = initializeIdentifier(databaseName, schemaName, tableName, identifierMetadata, identifierArray);
        }

        NormalIdentifier normalIdentifier = IdentifierBuilder.getNormalIdentifier((Identifier)identifierArray.get(IDENTIFIER_INDEX));
        identifierArray.set(NORMAL_IDENTIFIER_INDEX, normalIdentifier);
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        identifierMap.put(tableKey, identifierArray);

        return identifierArray;
    }

    private ArrayList<Identifier> initializeNormalIdentifier(String fullyQualifiedName, IdentifierMetadata
            identifierMetadata,ArrayList<Identifier> identifierArray) {
        if ((identifierArray == null) || (identifierArray.get(IDENTIFIER_INDEX) == null)){
            identifierArray = initializeIdentifier(fullyQualifiedName, identifierMetadata, identifierArray);
        }
        NormalIdentifier normalIdentifier = IdentifierBuilder.getNormalIdentifier((Identifier)identifierArray.get(IDENTIFIER_INDEX));
        identifierArray.set(NORMAL_IDENTIFIER_INDEX, normalIdentifier);
        identifierMap.put(fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}", identifierArray);
        return identifierArray;
    }

    private ArrayList<Identifier> initializeRawIdentifier(String databaseName, String schemaName, String tableName, IdentifierMetadata identifierMetadata,ArrayList<Identifier> identifierArray) {
        RawIdentifier rawIdentifier = IdentifierBuilder.getRawIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        return initializeIdentifierObject(tableKey, rawIdentifier, RAW_IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeRawIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata, boolean checkForQuotes,ArrayList<Identifier> identifierArray) {
        RawIdentifier rawIdentifier = IdentifierBuilder.getRawIdentifier(fullyQualifiedName, identifierMetadata, checkForQuotes);
        return initializeIdentifierObject(fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}", rawIdentifier, RAW_IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeQueryIdentifier(String databaseName, String schemaName, String tableName, IdentifierMetadata identifierMetadata,ArrayList<Identifier> identifierArray) {
        QueryIdentifier queryIdentifier = IdentifierBuilder.getQueryIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        return initializeIdentifierObject(tableKey, queryIdentifier, QUERY_IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeQueryIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata,ArrayList<Identifier> identifierArray) {
        QueryIdentifier queryIdentifier = IdentifierBuilder.getQueryIdentifier(fullyQualifiedName, identifierMetadata);
        // Stored under the bare name, matching the key getQueryIdentifier(String) reads.
        return initializeIdentifierObject(fullyQualifiedName, queryIdentifier, QUERY_IDENTIFIER_INDEX, identifierArray);
    }
    
    private ArrayList<Identifier> initializeQuotedNormalIdentifier(String fullyQualifiedName, IdentifierMetadata identifierMetadata, ArrayList<Identifier> identifierArray) {
        QuotedNormalIdentifier quotedNormalIdentifier = IdentifierBuilder.getQuotedNormalIdentifier(fullyQualifiedName);
        return initializeIdentifierObject(fullyQualifiedName + "{" + identifierMetadata.getDatabaseName() + "}", quotedNormalIdentifier, QUOTED_NORMAL_IDENTIFIER_INDEX, identifierArray);
    }

    private ArrayList<Identifier> initializeIdentifierObject(String key, Identifier identifier, int identifierIndex, ArrayList<Identifier> identifierArray) {
        // A missing list becomes five null slots, because ArrayList.set throws
        // IndexOutOfBoundsException for a position that does not exist yet.
        if(identifierArray == null) {
            identifierArray = getNewIdentifierArray();
        }

        identifierArray.set(identifierIndex, identifier);
        // When the list came from the map this key already maps to it, so the put only matters for
        // a newly created list.
        identifierMap.put(key, identifierArray);

        return identifierArray;
    }
    
    private ArrayList<Identifier> initializeAllIdentifiers(String databaseName, String schemaName, String tableName, IdentifierMetadata identifierMetadata) {
        Identifier identifier = IdentifierBuilder.getIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        NormalIdentifier normalIdentifier = IdentifierBuilder.getNormalIdentifier(identifier);
        RawIdentifier rawIdentifier = IdentifierBuilder.getRawIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        QueryIdentifier queryIdentifier = IdentifierBuilder.getQueryIdentifier(databaseName, schemaName, tableName, identifierMetadata);
        String tableKey = getTableKey(databaseName, schemaName, tableName);
        // Only four forms are passed, so three-part keys never get a quoted normal slot from this
        // path.
        return addIdentifiersToList(tableKey,identifier, normalIdentifier, rawIdentifier, queryIdentifier);
    }

    private ArrayList<Identifier> initializeAllIdentifiers(String fullyQualifiedName, IdentifierMetadata identifierMetadata) {
        Identifier identifier = IdentifierBuilder.getIdentifier(fullyQualifiedName, identifierMetadata);
        NormalIdentifier normalIdentifier = IdentifierBuilder.getNormalIdentifier(identifier);
        RawIdentifier rawIdentifier = IdentifierBuilder.getRawIdentifier(fullyQualifiedName, identifierMetadata, true);
        QueryIdentifier queryIdentifier = IdentifierBuilder.getQueryIdentifier(fullyQualifiedName, identifierMetadata);
        QuotedNormalIdentifier quotedNormalIdentifier = IdentifierBuilder.getQuotedNormalIdentifier(fullyQualifiedName);
        // Stored under the bare name, the key getAll(String) reads, not under the name{db} key the
        // other single-name lookups use.
        return addIdentifiersToList(fullyQualifiedName,identifier, normalIdentifier, rawIdentifier, queryIdentifier, quotedNormalIdentifier);
    }

    /**
     * Builds a fresh list in argument order, so ids must follow the *_INDEX order; a list shorter
     * than five has no positions past its last argument, and set on them throws
     * IndexOutOfBoundsException. Any existing entry under the key is replaced.
     */
    public ArrayList<Identifier> addIdentifiersToList(String key, Identifier... ids) {

        ArrayList<Identifier> identifierArray = new ArrayList<>(5);
        for(Identifier id : ids) {
            identifierArray.add(id);
        }
        identifierMap.put(key, identifierArray);
        return identifierArray;
    }

    private ArrayList<Identifier> getNewIdentifierArray(){
        ArrayList<Identifier> identifierArray = new ArrayList<>(5);
        // Five nulls make every index constant a valid position for set, and a miss is later
        // recognised by these nulls.
        for(int itr=0; itr<5; itr++)
            identifierArray.add(null);

        return identifierArray;
    }

    private void populateNullIdentifierArray(HashMap<String, ArrayList<Identifier>> identifierMap) {

        ArrayList<Identifier> nullIdentifierArray = getNewIdentifierArray();

        nullIdentifierArray.set(IDENTIFIER_INDEX, new NullIdentifier());
        nullIdentifierArray.set(NORMAL_IDENTIFIER_INDEX, new NullIdentifier());
        nullIdentifierArray.set(RAW_IDENTIFIER_INDEX, new NullIdentifier());
        nullIdentifierArray.set(QUERY_IDENTIFIER_INDEX, new NullIdentifier());
        nullIdentifierArray.set(QUOTED_NORMAL_IDENTIFIER_INDEX, new NullIdentifier());
        // getTableKey returns nullKey here because the table name is null.
        String tableKey = getTableKey(null, null, null);
        identifierMap.put(tableKey, nullIdentifierArray);
    }

    private String getTableKey(String databaseName, String schemaName, String tableName) {
        // Example: (DB1, HR, EMP) gives DB1.HR.EMP; (null, HR, EMP) gives null.HR.EMP, since
        // StringBuilder appends a null String as null; an empty table name gives nullKey. Unlike
        // the single-name keys, no {db} suffix is added.
        if((tableName != null) && (tableName.length() != 0)) {
            StringBuilder tableKeyString = new StringBuilder();
            String tableKey = tableKeyString.append(databaseName).append(".").append(schemaName).append(".").append(tableName).toString();
            return tableKey;
        }
        // No table associated with metadata
        return nullKey;
    }
}
