/*
 * Holds one catalogue source's catalogue id, subsource id and ICRS position, and collects its
 * aliases and brightness measurements through add. The position and ids are fixed at construction,
 * while the alias and brightness lists grow as the query engines add rows or measurements for the
 * same source.
 */
package alma.catalogue.source;

import java.util.LinkedList;
import java.util.List;

/**
 * Implementation for a {@link CatalogueEntry}.
 */
public class CatalogueEntryImpl implements CatalogueEntry {
	
	private List<String> aliases;
	private List<SourceBrightness> brightnesses;
	private int containingCatalogueId;
	private double icrsDec;
	private double icrsRa;
	private int subsourceId;

	public CatalogueEntryImpl(int containingCatalogueId, double icrsDec, double icrsRa, int subsourceId) {
		super();
		this.containingCatalogueId = containingCatalogueId;
		this.icrsDec = icrsDec;
		this.icrsRa = icrsRa;
		this.subsourceId = subsourceId;
		// Both lists start empty, so the getters never return null even if add is never called.
		this.aliases = new LinkedList<String>();
		this.brightnesses = new LinkedList<SourceBrightness>();
	}
	
	/**
	 * Either argument may be null to add only the other. A value already present by equals is
	 * skipped, so repeated rows for one source leave each alias and brightness once. Each check is
	 * a linear scan of the LinkedList.
	 */
	protected void add(String alias, SourceBrightness brightness) {
		if (alias != null) {
			if (!aliases.contains(alias)) {
				aliases.add(alias);
			}
		}
		if (brightness != null) {
			if (!brightnesses.contains(brightness)) {
				brightnesses.add(brightness);
			}
		}
	}

	@Override
	public List<String> getAliases() {
		// Returns the live list, not a copy, so later add calls show up in it.
		return aliases;
	}
	
	@Override
	public List<SourceBrightness> getBrightnesses() {
		return brightnesses;
	}

	@Override
	public int getContainingCatalogueId() {
		return containingCatalogueId;
	}

	@Override
	public double getIcrsDec() {
		return icrsDec;
	}

	@Override
	public double getIcrsRa() {
		return icrsRa;
	}

	@Override
	public int getSubsourceId() {
		return subsourceId;
	}

}
