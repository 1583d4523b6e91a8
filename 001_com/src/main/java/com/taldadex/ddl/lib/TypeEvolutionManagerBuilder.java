package com.taldadex.ddl.lib;

import com.taldadex.ddl.lib.interfaces.SourceTypeInformationProvider;
import com.alrivo.source.lib.enums.SourceCDDLAction;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class TypeEvolutionManagerBuilder {

	private final SourceTypeInformationProvider sourceTypeInformation;
	private final SourceCDDLAction action;
	private final List<String> ddlFilters = new ArrayList<String>();
	private final Map<Pattern, String> findAndReplace = new LinkedHashMap<Pattern, String>();

	public TypeEvolutionManagerBuilder(SourceTypeInformationProvider sourceTypeInformation, SourceCDDLAction action) {
		this.sourceTypeInformation = sourceTypeInformation;
		this.action = action;
	}

	/**
	 * DDL to skip, entries separated by ';'. An entry names the DDL by its beginning, compared
	 * without case and extra whitespace: "CREATE INDEX;ALTER TABLE dbo.Temp" skips every CREATE
	 * INDEX and every ALTER of dbo.Temp.
	 */
	public TypeEvolutionManagerBuilder withFilterDDLOption(String ddlToSkip) {
		if (ddlToSkip != null) {
			for (String entry : ddlToSkip.split(";")) {
				String filter = entry.replaceAll("\\s+", " ").trim().toUpperCase();
				if (!filter.isEmpty()) {
					ddlFilters.add(filter);
				}
			}
		}
		return this;
	}

	/**
	 * Rewrites applied to the DDL text before it is read, entries separated by ';', each
	 * "find=>replacement" where find is a regular expression matched without case:
	 * "\s+WITH\s*\(ONLINE\s*=\s*ON\)=>" removes that option. An invalid entry fails here.
	 */
	public TypeEvolutionManagerBuilder withFindAndReplaceOption(String findAndReplaceDDL) {
		if (findAndReplaceDDL != null) {
			for (String entry : findAndReplaceDDL.split(";")) {
				if (entry.trim().isEmpty()) {
					continue;
				}
				int separator = entry.indexOf("=>");
				if (separator < 0) {
					throw new IllegalArgumentException("Find and replace entry \"" + entry + "\" has no \"=>\"");
				}
				findAndReplace.put(Pattern.compile(entry.substring(0, separator).trim(), Pattern.CASE_INSENSITIVE),
						entry.substring(separator + 2));
			}
		}
		return this;
	}

	public TypeEvolutionManager build() {
		return new TypeEvolutionManager(sourceTypeInformation, action, ddlFilters, findAndReplace);
	}
}
