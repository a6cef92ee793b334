package view;

/**
 * Level-one window showing a table that UiService reloads after an edit.
 */
public interface ITableWin {
	void reloadTable();
}
