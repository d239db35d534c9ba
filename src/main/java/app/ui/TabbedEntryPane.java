/*
 * Keeps a JTabbedPane with one tab per key; titles are numeric strings kept in numeric order, and
 * the tab components sit in a parallel list at the same indices. When no keys are present, a
 * placeholder tab with an empty title fills the pane. The pane, component list, placeholder and
 * minimum size are static, so every instance shares them and a new instance replaces them. pushTo,
 * remove and clear edit tabs and list together, while navigate and selectTabByTitle change the
 * selected tab.
 */
package app.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Comparator;

import javax.swing.JTabbedPane;

import app.calc.SlaveSettings;

/**
 *    Tabpane used to hold register data.
 */
public class TabbedEntryPane implements HistoryNavigator , Comparator
{
  /*-------------------- Non-public Constructors --------------------*/

  TabbedEntryPane(
    final ComponentRegistry           factory,
    final AppState                    mediator,
    final SlaveSettings               registry_in)
  {
    this.entryFactory = factory;

    this.registry = registry_in;

    this.tabs = new JTabbedPane();

    this.comparator = this;

    components = new ArrayList();

    // so we can add tab on creation
    placeholder = this.entryFactory.findComponent( "0" );

    // The component that the registry holds under "0" serves as the placeholder, so the pane has a
    // tab before any key is added.
    tabs.addTab( "" , placeholder );

    tabs.addChangeListener( new TabChangeListener( this ) );
  }
  
  public String
  toString()
  {
    return "CommonTabbedPane";
  }


  static JTabbedPane getTabs()
  {
    return tabs;
  }


  public final void
  navigate(
    final String        key_in)
  {
    {
      final String    key;

      key = key_in;
    }

    String    title;

    int       index;


    index = tabs.getSelectedIndex();

    title = null;

    // returns -1 for NONE, not 0
    if ( index != -1 )
    {
      title = tabs.getTitleAt( index );
    }

    // Checked only when assertions are enabled; with no tabs, index is -1 and title stays null.
    assert index != -1;// catch a synch error during development

    // clear selection
    if ( key_in.equals("") )
    {
      // An empty key means no selection, which is shown by the first tab.
      if ( index != 0 )
      {
        tabs.setSelectedIndex( 0 );// implicitly changes event
      }

      return;
    }

    // A key not already shown gets its tab selected, and its component is passed to the registry.
    // The static findComponent returns null when no tab has that title.
    if ( title == null || ! title.equals(key_in) )
    {
      // forces a panel change
      selectTabByTitle( key_in);
      // trigger change event
      entryFactory.addComponent( findComponent( key_in ) );
    }
  }

  /**
   * No-op: this pane receives keys one at a time through pushTo.
   */
  public final void
  push(
    final Object        obj)
  {}

  public final void
  remove(
    final Object        o)
  {
    int                 index;


    {
      final String    key;

      key = (String)o;
    }

    index = -1;

    // find index
    for ( int i = 0 ; i < tabs.getTabCount() ; i++ )
    {
      if ( tabs.getTitleAt(i).equals( (String)o ) )
      {
        index = i;
        break;
      }
    }

    // A key with no tab leaves index -1, and ArrayList.remove then throws
    // IndexOutOfBoundsException before any tab is touched.
    components.remove( index );

    // When no slaves remain, the placeholder is appended before the real tab is removed. The pane
    // therefore never passes through zero tabs, and index still points at the tab to drop.
    if ( registry.count() == 0 )
    {
      tabs.addTab( "" , placeholder );
    }

    tabs.remove( index );
  }

  /**
   *    Clears all tabs and components.
   */
  public final void
  clear()
  {
    {
      final String    dbg;

      dbg = "removeAllEntries " + this.toString();
    }

    components.clear();

    tabs.removeAll();

    // Re-adding the placeholder leaves one empty-titled tab, which pushTo replaces on the next
    // insert.
    tabs.addTab( "" , placeholder );
  }

  /**
   *    Inserts a tab for the given key in sorted order.
   */
  public final void
  pushTo(
    final Object        o,
    final HistoryNavigator      navigator)
  {
    String        message;

    String        tabTitle;

    boolean       wasAdded;

    int           index;


    final String    key;

    Component comp;

    {
      final String    key2;

      key = key2 = (String)o;
    }

    message = "insertEntry " + this.toString() ;

    wasAdded = false;

    final int           activeTab = tabs.getSelectedIndex();

    index = 0;

    // With tabs "2" and "7", key "5" passes "2" and is inserted at index 1. Key "10" passes both,
    // because the order is numeric rather than textual, and is appended at index 2. Key "7"
    // throws.
    while ( index < tabs.getTabCount() )
    {
      // The empty-title test comes before compare, so Integer.parseInt never sees the
      // placeholder's "" title.
      tabTitle = tabs.getTitleAt( index );
      // No Tabs, replace filler
      if ( tabTitle.equals( "" ) )
      {
        // remove placeholder
        tabs.remove( 0 );

        wasAdded = true;

        comp = entryFactory.findComponent( key );

        // add panel to Entry and add to pane to display
        components.add( index , comp );

        tabs.add( comp , key , index );

        break;
      }
      // tabText < key
      else if (comparator.compare( tabTitle , (Object)key ) < 0 )
      {
        ++index;
      }
      // tabText >= key
      else
      {
        // >
        if ( comparator.compare( tabTitle , (Object)key ) > 0 )
        {
          comp = entryFactory.findComponent( key );

          components.add( index , comp );
          tabs.insertTab( key , null , comp , "" , index);

          wasAdded = true;

          break;
        }
        // ==
        else
        {
          // should not be allowed dupl
          throw new IllegalArgumentException(
                  "newval -duplicate [" + key + "]" );
        }
      }
    }

    if ( wasAdded == false )
    {
      comp = entryFactory.findComponent( key );

      components.add( index , comp );

      tabs.add( comp , key , index );
    }

    // The first insertion records the pane's minimum size, and later insertions restore it, so
    // added tabs do not change it.
    if ( minSize == null )
    {
      minSize = tabs.getMinimumSize();
    }
    else
    {
      tabs.setMinimumSize( minSize );
    }
  }
  
  /**
   * Tab titles and components line up by index, so the i-th title maps to the i-th component;
   * returns null when no tab has this key.
   */
  static java.awt.Component
  findComponent(
    final java.lang.String            key)
  {
    for ( int i = 0 ; i < tabs.getTabCount() ; i++ )
    {
      if ( tabs.getTitleAt(i).equals( key ) )
      {
        return (java.awt.Component)components.get(i);
      }
    }
    
    return null;
  }
  
  /*-------------------- Non-public Variables     --------------------*/
  
  private ComponentRegistry       entryFactory;

  SlaveSettings             registry;

  private Comparator                comparator;

  static JTabbedPane                tabs;

  private static Dimension          minSize;

  private static ArrayList          components;

  private static Component          placeholder;

  /**
   * Changes the selection only when needed, since setSelectedIndex notifies the TabChangeListener;
   * an unknown title does nothing.
   */
  private static void
  selectTabByTitle(
    final String                  title_in)
  {
    final String    key;

    key = title_in;

    for ( int i = 0 ; i < tabs.getTabCount() ; i++ )
    {
      if ( tabs.getTitleAt(i).equals( key ) )
      {
        if ( tabs.getSelectedIndex() == i )
        {
          return;// nothing to do
        }

        // forces panel refresh
        tabs.setSelectedIndex( i );

        return;
      }
    }

    return;
  }

  /**
   * Both objects must be numeric strings: "10" against "9" gives 1, while a non-number throws
   * NumberFormatException.
   */
  public int
  compare(Object x, Object y)
  {
    int xval;

    int yval;


    xval = Integer.parseInt( (String)x );

    yval = Integer.parseInt( (String)y );

    return ( xval < yval ) ? -1 : ( ( xval > yval ) ? 1 : 0 );
  }
}
