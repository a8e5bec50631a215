/*
 * Callback taking the index of the page that became selected.
 */
package fr.vallaro.ui;

public interface PageSelectionListener {

	public void onPageSelected(int position);
	
}
